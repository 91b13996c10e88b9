/*
 * Registers DiscoverySearchViewModel in Hilt's view model maps under a key made from its class
 * name. KeyModule places the key in the key set, and BindsModule maps the same key to the concrete
 * view model typed as ViewModel.
 */
package com.raldania.ipsnap.feature.discovery;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DiscoverySearchViewModel_HiltModules {
  private DiscoverySearchViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DiscoverySearchViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
       // Always true; the key, not the value, carries the meaning.
       return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DiscoverySearchViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DiscoverySearchViewModel vm);
  }
}
