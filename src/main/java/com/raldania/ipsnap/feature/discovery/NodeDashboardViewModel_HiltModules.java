/*
 * Registers NodeDashboardViewModel in Hilt's view model maps under a key made from its class name.
 * KeyModule adds the key to the key set, while BindsModule maps that same key to the concrete view
 * model typed as ViewModel.
 */
package com.raldania.ipsnap.feature.discovery;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NodeDashboardViewModel_HiltModules {
  private NodeDashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NodeDashboardViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
       // Always true; only presence of the key is used.
       return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NodeDashboardViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NodeDashboardViewModel vm);
  }
}
