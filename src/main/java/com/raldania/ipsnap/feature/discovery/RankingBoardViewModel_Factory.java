/*
 * Builds RankingBoardViewModel instances for Dagger: create() wraps an ApiClient provider, and
 * each get() asks that provider for a client and passes it to newInstance, so every call
 * constructs a new ViewModel.
 */
package com.raldania.ipsnap.feature.discovery;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RankingBoardViewModel_Factory implements Factory<RankingBoardViewModel> {
  private final Provider<ApiClient> apiProvider;

  private RankingBoardViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public RankingBoardViewModel get() {
    // Nothing is cached here, so two get() calls return two separate objects.
    return newInstance(apiProvider.get());
  }

  public static RankingBoardViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new RankingBoardViewModel_Factory(apiProvider);
  }

  /**
   * Lets a caller that already holds a client build the ViewModel without a provider.
   */
  public static RankingBoardViewModel newInstance(ApiClient api) {
    return new RankingBoardViewModel(api);
  }
}
