/*
 * Gives the application its Hilt singleton component and injects the application's own fields. The
 * component manager builds the component from a builder seeded with this application as context.
 * onCreate injects first and only then runs the platform onCreate, so a subclass that calls
 * super.onCreate() has its injected fields ready afterwards.
 */
package com.raldania.ipsnap;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of IpsnapApp: creates the singleton component on first use and injects the application
 * before its own onCreate runs.
 */
public abstract class Hilt_IpsnapApp extends Application implements GeneratedComponentManagerHolder {
  /**
   * Makes injection run at most once, however often hiltInternalInject is called.
   */
  private boolean injected = false;

  /**
   * The lambda is only a supplier; ApplicationComponentManager runs it when the component is first
   * requested, not while this field is initialised.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerIpsnapApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_IpsnapApp.this))
          .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // Set before injecting, so a re-entrant call during injection returns without injecting a
      // second time.
      injected = true;
      ((IpsnapApp_GeneratedInjector) generatedComponent()).injectIpsnapApp(UnsafeCasts.<IpsnapApp>unsafeCast(this));
    }
  }
}
