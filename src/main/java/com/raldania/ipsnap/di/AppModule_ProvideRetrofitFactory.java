/*
 * Produces Retrofit for Dagger from an OkHttpClient and a kotlinx.serialization Json instance,
 * both pulled from providers on every get and handed to AppModule.provideRetrofit. Neither input
 * is stored; the factory keeps only the two providers.
 */
package com.raldania.ipsnap.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> appHttpProvider;

  private final Provider<Json> jsonProvider;

  private AppModule_ProvideRetrofitFactory(Provider<OkHttpClient> appHttpProvider,
      Provider<Json> jsonProvider) {
    this.appHttpProvider = appHttpProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    // The client comes first, then Json, in provideRetrofit's parameter order.
    return provideRetrofit(appHttpProvider.get(), jsonProvider.get());
  }

  public static AppModule_ProvideRetrofitFactory create(Provider<OkHttpClient> appHttpProvider,
      Provider<Json> jsonProvider) {
    return new AppModule_ProvideRetrofitFactory(appHttpProvider, jsonProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient appHttp, Json json) {
    // The non-null check on the module result throws if Retrofit is missing.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRetrofit(appHttp, json));
  }
}
