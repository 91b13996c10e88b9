/*
 * Builds BenchmarkViewModel instances: create() holds an ApiClient provider, and each get() asks
 * it for a client and hands it to newInstance, so every call yields a new ViewModel with no
 * caching.
 */
package com.raldania.ipsnap.feature.enterprise;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BenchmarkViewModel_Factory implements Factory<BenchmarkViewModel> {
  private final Provider<ApiClient> apiProvider;

  private BenchmarkViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public BenchmarkViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static BenchmarkViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new BenchmarkViewModel_Factory(apiProvider);
  }

  /**
   * Bypasses the provider when the caller already holds a client.
   */
  public static BenchmarkViewModel newInstance(ApiClient api) {
    return new BenchmarkViewModel(api);
  }
}
