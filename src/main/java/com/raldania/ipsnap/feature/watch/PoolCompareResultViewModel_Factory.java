/*
 * Builds a PoolCompareResultViewModel on each get() call by taking an ApiClient from the stored
 * provider and passing it to newInstance, which calls the constructor. The constructor is private,
 * so a factory comes only from create.
 */
package com.raldania.ipsnap.feature.watch;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PoolCompareResultViewModel_Factory implements Factory<PoolCompareResultViewModel> {
  private final Provider<ApiClient> apiProvider;

  private PoolCompareResultViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PoolCompareResultViewModel get() {
    // The provider is asked on every call, so the ApiClient binding decides whether instances are
    // shared.
    return newInstance(apiProvider.get());
  }

  public static PoolCompareResultViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new PoolCompareResultViewModel_Factory(apiProvider);
  }

  public static PoolCompareResultViewModel newInstance(ApiClient api) {
    return new PoolCompareResultViewModel(api);
  }
}
