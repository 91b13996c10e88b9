/*
 * Creates RankingsViewModel objects: create() stores an ApiClient provider, and each get() pulls a
 * client from it and calls newInstance, so every call produces a fresh ViewModel rather than a
 * cached one.
 */
package com.raldania.ipsnap.feature.discovery;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RankingsViewModel_Factory implements Factory<RankingsViewModel> {
  private final Provider<ApiClient> apiProvider;

  private RankingsViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public RankingsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static RankingsViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new RankingsViewModel_Factory(apiProvider);
  }

  /**
   * Builds the ViewModel directly from a client the caller already has, bypassing the provider.
   */
  public static RankingsViewModel newInstance(ApiClient api) {
    return new RankingsViewModel(api);
  }
}
