/*
 * Builds RecommendFollowViewModel objects for Dagger: create wraps an ApiClient provider, and each
 * get call asks it for a client and passes it to newInstance, which calls the view model's
 * constructor.
 */
package com.raldania.ipsnap.feature.notifications;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecommendFollowViewModel_Factory implements Factory<RecommendFollowViewModel> {
  private final Provider<ApiClient> apiProvider;

  private RecommendFollowViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public RecommendFollowViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static RecommendFollowViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new RecommendFollowViewModel_Factory(apiProvider);
  }

  /**
   * Callable directly with an ApiClient already in hand, skipping the provider.
   */
  public static RecommendFollowViewModel newInstance(ApiClient api) {
    return new RecommendFollowViewModel(api);
  }
}
