/*
 * Gives the activity its dependency component and fills its injected fields. componentManager()
 * builds one ActivityComponentManager lazily and reuses it, and generatedComponent() delegates to
 * it. onCreate calls inject() before super.onCreate, so the fields are set before any subclass
 * code that runs after super.
 */
package com.raldania.ipsnap.wxapi;

import android.os.Bundle;
import androidx.activity.ComponentActivity;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of WXPayEntryActivity: a ComponentActivity (Hilt's ActivityComponentManager needs one), so
 * its fields are injected at the start of onCreate.
 */
public abstract class Hilt_WXPayEntryActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that a thread seeing it non-null outside the lock also sees a fully built manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    inject();
    super.onCreate(savedInstanceState);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The flag turns repeat calls into no-ops, so fields are injected at most once per instance.
    if (!injected) {
      injected = true;
      ((WXPayEntryActivity_GeneratedInjector) generatedComponent()).injectWXPayEntryActivity(UnsafeCasts.<WXPayEntryActivity>unsafeCast(this));
    }
  }
}
