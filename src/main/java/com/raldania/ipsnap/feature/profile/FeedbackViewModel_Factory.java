/*
 * Builds FeedbackViewModel for Dagger from a single ApiClient provider. get resolves that provider
 * on every call and passes the client to newInstance, so each call returns a new view model.
 */
package com.raldania.ipsnap.feature.profile;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FeedbackViewModel_Factory implements Factory<FeedbackViewModel> {
  private final Provider<ApiClient> apiProvider;

  private FeedbackViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FeedbackViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static FeedbackViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new FeedbackViewModel_Factory(apiProvider);
  }

  /**
   * Can be called directly with an ApiClient, which bypasses the provider entirely.
   */
  public static FeedbackViewModel newInstance(ApiClient api) {
    return new FeedbackViewModel(api);
  }
}
