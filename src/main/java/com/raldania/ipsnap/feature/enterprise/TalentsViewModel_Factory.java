/*
 * Creates TalentsViewModel objects: create() keeps an ApiClient provider, and each get() asks it
 * for a client and calls newInstance, so every call returns a brand-new ViewModel.
 */
package com.raldania.ipsnap.feature.enterprise;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TalentsViewModel_Factory implements Factory<TalentsViewModel> {
  private final Provider<ApiClient> apiProvider;

  private TalentsViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public TalentsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static TalentsViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new TalentsViewModel_Factory(apiProvider);
  }

  /**
   * Constructs the ViewModel directly when a client is already at hand.
   */
  public static TalentsViewModel newInstance(ApiClient api) {
    return new TalentsViewModel(api);
  }
}
