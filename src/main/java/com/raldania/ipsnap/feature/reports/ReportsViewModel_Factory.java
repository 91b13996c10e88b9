/*
 * Builds ReportsViewModel for Dagger from one ApiClient provider. get resolves the provider on
 * every call and hands the client to newInstance, so each call returns a new view model.
 */
package com.raldania.ipsnap.feature.reports;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReportsViewModel_Factory implements Factory<ReportsViewModel> {
  private final Provider<ApiClient> apiProvider;

  private ReportsViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ReportsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static ReportsViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new ReportsViewModel_Factory(apiProvider);
  }

  /**
   * Takes the ApiClient directly, so it can be called without a provider.
   */
  public static ReportsViewModel newInstance(ApiClient api) {
    return new ReportsViewModel(api);
  }
}
