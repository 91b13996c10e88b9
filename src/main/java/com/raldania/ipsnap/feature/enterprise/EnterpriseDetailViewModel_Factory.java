/*
 * Makes EnterpriseDetailViewModel instances for Dagger. create() stores an ApiClient provider, and
 * each get() reads a client from it and passes it to newInstance, so every call constructs a
 * separate ViewModel.
 */
package com.raldania.ipsnap.feature.enterprise;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EnterpriseDetailViewModel_Factory implements Factory<EnterpriseDetailViewModel> {
  private final Provider<ApiClient> apiProvider;

  private EnterpriseDetailViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public EnterpriseDetailViewModel get() {
    // The provider is queried again on each call rather than once at creation.
    return newInstance(apiProvider.get());
  }

  public static EnterpriseDetailViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new EnterpriseDetailViewModel_Factory(apiProvider);
  }

  /**
   * Builds the ViewModel from a client the caller already has.
   */
  public static EnterpriseDetailViewModel newInstance(ApiClient api) {
    return new EnterpriseDetailViewModel(api);
  }
}
