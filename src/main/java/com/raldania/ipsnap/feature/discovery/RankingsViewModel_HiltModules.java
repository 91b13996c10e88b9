/*
 * Adds RankingsViewModel to Hilt's ViewModel maps under one lazy class key. BindsModule maps the
 * key to the injected instance as a ViewModel, and KeyModule maps the same key to true in the
 * key-set map.
 */
package com.raldania.ipsnap.feature.discovery;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RankingsViewModel_HiltModules {
  private RankingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract on purpose: Dagger reuses the RankingsViewModel binding as this map value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(RankingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(RankingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RankingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // A fixed value; the entry matters through its key.
      return true;
    }
  }
}
