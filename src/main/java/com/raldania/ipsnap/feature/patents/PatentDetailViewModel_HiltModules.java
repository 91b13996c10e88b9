/*
 * Registers PatentDetailViewModel with Hilt through two modules that share one lazy class key:
 * BindsModule exposes it as a ViewModel map entry, and KeyModule adds that key to a key set.
 */
package com.raldania.ipsnap.feature.patents;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PatentDetailViewModel_HiltModules {
  private PatentDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding that only upcasts; Dagger never invokes the method and wires the injected
     * object directly.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PatentDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PatentDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PatentDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
