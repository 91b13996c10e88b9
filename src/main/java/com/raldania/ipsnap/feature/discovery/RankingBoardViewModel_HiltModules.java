/*
 * Registers RankingBoardViewModel with Hilt's ViewModel maps under a single lazy class key.
 * BindsModule maps that key to the injected instance, typed as ViewModel. KeyModule maps the same
 * key to a constant true in the key-set map.
 */
package com.raldania.ipsnap.feature.discovery;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RankingBoardViewModel_HiltModules {
  private RankingBoardViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * No body is needed: the abstract method tells Dagger to reuse the RankingBoardViewModel
     * binding as the map's ViewModel value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(RankingBoardViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(RankingBoardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RankingBoardViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is constant, so the entry carries nothing beyond its key.
      return true;
    }
  }
}
