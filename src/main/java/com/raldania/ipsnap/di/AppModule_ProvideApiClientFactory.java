/*
 * Dagger factory that produces an ApiClient by passing the Retrofit instance from its provider to
 * AppModule.provideApiClient. Each get() asks the provider again and calls the module; this class
 * caches nothing.
 */
package com.raldania.ipsnap.di;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideApiClientFactory implements Factory<ApiClient> {
  private final Provider<Retrofit> retrofitProvider;

  private AppModule_ProvideApiClientFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiClient get() {
    return provideApiClient(retrofitProvider.get());
  }

  public static AppModule_ProvideApiClientFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideApiClientFactory(retrofitProvider);
  }

  public static ApiClient provideApiClient(Retrofit retrofit) {
    // Throws if the module method returns null, instead of handing null to the graph.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideApiClient(retrofit));
  }
}
