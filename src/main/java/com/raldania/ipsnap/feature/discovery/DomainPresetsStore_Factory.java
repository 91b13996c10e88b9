/*
 * Builds DomainPresetsStore instances for Dagger from an ApiClient provider, which get resolves
 * each time before constructing a new store.
 */
package com.raldania.ipsnap.feature.discovery;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DomainPresetsStore_Factory implements Factory<DomainPresetsStore> {
  private final Provider<ApiClient> apiProvider;

  private DomainPresetsStore_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DomainPresetsStore get() {
    return newInstance(apiProvider.get());
  }

  public static DomainPresetsStore_Factory create(Provider<ApiClient> apiProvider) {
    return new DomainPresetsStore_Factory(apiProvider);
  }

  /**
   * Calls the constructor directly with the given client, with no provider lookup involved.
   */
  public static DomainPresetsStore newInstance(ApiClient api) {
    return new DomainPresetsStore(api);
  }
}
