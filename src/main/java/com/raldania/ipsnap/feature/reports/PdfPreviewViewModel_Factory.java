/*
 * Builds PdfPreviewViewModel for Dagger from an Android Context provider and an OkHttpClient
 * provider. get resolves both on each call and passes them to newInstance, so every call yields a
 * new view model.
 */
package com.raldania.ipsnap.feature.reports;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class PdfPreviewViewModel_Factory implements Factory<PdfPreviewViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> httpProvider;

  private PdfPreviewViewModel_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> httpProvider) {
    this.contextProvider = contextProvider;
    this.httpProvider = httpProvider;
  }

  @Override
  public PdfPreviewViewModel get() {
    // The Context comes first and the HTTP client second, matching the constructor. Which Context
    // is supplied is decided by the binding behind the provider, not here.
    return newInstance(contextProvider.get(), httpProvider.get());
  }

  public static PdfPreviewViewModel_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> httpProvider) {
    return new PdfPreviewViewModel_Factory(contextProvider, httpProvider);
  }

  public static PdfPreviewViewModel newInstance(Context context, OkHttpClient http) {
    return new PdfPreviewViewModel(context, http);
  }
}
