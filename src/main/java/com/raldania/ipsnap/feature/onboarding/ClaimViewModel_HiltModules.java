/*
 * Registers ClaimViewModel with Hilt through two modules that share one lazy class key: one maps
 * the key to a ViewModel binding, and the other adds the same key to a key set.
 */
package com.raldania.ipsnap.feature.onboarding;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ClaimViewModel_HiltModules {
  private ClaimViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ClaimViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ClaimViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ClaimViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the map key matters here; the value is a constant true.
      return true;
    }
  }
}
