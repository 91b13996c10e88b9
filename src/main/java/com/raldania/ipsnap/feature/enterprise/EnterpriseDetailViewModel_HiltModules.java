/*
 * Places EnterpriseDetailViewModel in Hilt's ViewModel maps under one lazy class key. BindsModule
 * maps that key to the injected instance typed as ViewModel, and KeyModule maps the same key to a
 * constant true in the key-set map.
 */
package com.raldania.ipsnap.feature.enterprise;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EnterpriseDetailViewModel_HiltModules {
  private EnterpriseDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * No implementation is needed: Dagger treats this as an alias of the EnterpriseDetailViewModel
     * binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(EnterpriseDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EnterpriseDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EnterpriseDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Constant; the entry is meaningful only through its key.
      return true;
    }
  }
}
