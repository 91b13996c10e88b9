/*
 * Registers BenchmarkViewModel in Hilt's ViewModel maps under a single lazy class key. BindsModule
 * maps that key to the injected instance as a ViewModel, and KeyModule maps the same key to true
 * in the key-set map.
 */
package com.raldania.ipsnap.feature.enterprise;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BenchmarkViewModel_HiltModules {
  private BenchmarkViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Declared abstract because Dagger reuses the BenchmarkViewModel binding as this value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BenchmarkViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(BenchmarkViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BenchmarkViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is constant; only the key distinguishes this entry.
      return true;
    }
  }
}
