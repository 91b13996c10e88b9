/*
 * Registers PoolComparePickerViewModel with Hilt's ViewModel maps through two Dagger modules, and
 * both key their entries by the class PoolComparePickerViewModel.class. BindsModule maps that key
 * to the view model, typed as ViewModel. KeyModule adds the same key to the HiltViewModelMap key
 * set.
 */
package com.raldania.ipsnap.feature.watch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PoolComparePickerViewModel_HiltModules {
  private PoolComparePickerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract method only declares the binding, and Dagger supplies the map value from
     * PoolComparePickerViewModel's own binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PoolComparePickerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PoolComparePickerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PoolComparePickerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
