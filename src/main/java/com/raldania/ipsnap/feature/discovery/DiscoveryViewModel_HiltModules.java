/*
 * Registers DiscoveryViewModel in Hilt's view model maps under a key made from its class name.
 * KeyModule adds the key to the key set, and BindsModule maps the same key to the concrete view
 * model exposed as ViewModel.
 */
package com.raldania.ipsnap.feature.discovery;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DiscoveryViewModel_HiltModules {
  private DiscoveryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DiscoveryViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
       // Always true; only the key's presence matters.
       return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DiscoveryViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DiscoveryViewModel vm);
  }
}
