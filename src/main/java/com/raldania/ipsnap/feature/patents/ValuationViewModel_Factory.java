/*
 * Builds ValuationViewModel objects for Dagger from a single Provider of the API client. create
 * stores that provider, and each get call reads the client from it and passes it to newInstance,
 * which calls the one-argument constructor.
 */
package com.raldania.ipsnap.feature.patents;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ValuationViewModel_Factory implements Factory<ValuationViewModel> {
  private final Provider<ApiClient> apiProvider;

  private ValuationViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ValuationViewModel get() {
    // The client is fetched on every call, not when the factory is built.
    return newInstance(apiProvider.get());
  }

  public static ValuationViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new ValuationViewModel_Factory(apiProvider);
  }

  public static ValuationViewModel newInstance(ApiClient api) {
    return new ValuationViewModel(api);
  }
}
