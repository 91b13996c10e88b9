/*
 * Produces TaxIndexStore objects for Dagger. create() keeps an ApiClient provider, and each get()
 * fetches a client from it and builds a new store through newInstance, so repeated calls never
 * share a store.
 */
package com.raldania.ipsnap.feature.discovery;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TaxIndexStore_Factory implements Factory<TaxIndexStore> {
  private final Provider<ApiClient> apiProvider;

  private TaxIndexStore_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public TaxIndexStore get() {
    return newInstance(apiProvider.get());
  }

  public static TaxIndexStore_Factory create(Provider<ApiClient> apiProvider) {
    return new TaxIndexStore_Factory(apiProvider);
  }

  /**
   * Constructs the store directly from a client the caller supplies.
   */
  public static TaxIndexStore newInstance(ApiClient api) {
    return new TaxIndexStore(api);
  }
}
