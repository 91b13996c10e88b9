/*
 * Registers PdfPreviewViewModel with Hilt. BindsModule maps its class key to the instance, typed
 * as a ViewModel, in the view model map, and KeyModule places the same class key in Hilt's key set
 * with the value true. The two keys must match.
 */
package com.raldania.ipsnap.feature.reports;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PdfPreviewViewModel_HiltModules {
  private PdfPreviewViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PdfPreviewViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PdfPreviewViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PdfPreviewViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
