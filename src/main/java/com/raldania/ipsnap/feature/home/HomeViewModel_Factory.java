/*
 * Builds HomeViewModel objects for Dagger: each get call asks the stored HomeStore provider for a
 * store and hands it to newInstance, which calls the HomeViewModel constructor.
 */
package com.raldania.ipsnap.feature.home;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<HomeStore> storeProvider;

  /**
   * Private, so instances come only from create.
   */
  private HomeViewModel_Factory(Provider<HomeStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public HomeViewModel get() {
    return newInstance(storeProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<HomeStore> storeProvider) {
    return new HomeViewModel_Factory(storeProvider);
  }

  public static HomeViewModel newInstance(HomeStore store) {
    return new HomeViewModel(store);
  }
}
