/*
 * Registers WatchViewModel with Hilt's ViewModel maps through two Dagger modules, and both key
 * their entries by WatchViewModel.class. BindsModule maps that key to the view model, typed as
 * ViewModel. KeyModule adds the same key to the HiltViewModelMap key set.
 */
package com.raldania.ipsnap.feature.watch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WatchViewModel_HiltModules {
  private WatchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WatchViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WatchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WatchViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence in the key set matters; the value is the constant true.
      return true;
    }
  }
}
