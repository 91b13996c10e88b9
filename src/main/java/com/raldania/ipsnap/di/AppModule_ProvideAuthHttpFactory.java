/*
 * Produces the OkHttpClient returned by AppModule.provideAuthHttp, which needs no dependencies, so
 * a single lazily created factory is reused.
 */
package com.raldania.ipsnap.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideAuthHttpFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideAuthHttp();
  }

  public static AppModule_ProvideAuthHttpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // Each call asks the module again; this factory keeps no copy of the client it returns.
  public static OkHttpClient provideAuthHttp() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAuthHttp());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideAuthHttpFactory INSTANCE = new AppModule_ProvideAuthHttpFactory();
  }
}
