/*
 * Builds HomeStore objects for Dagger: create keeps providers for an ApiClient and a Session, and
 * each get call pulls one value from each provider and passes both to newInstance, which calls the
 * HomeStore constructor.
 */
package com.raldania.ipsnap.feature.home;

import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeStore_Factory implements Factory<HomeStore> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<Session> sessionProvider;

  private HomeStore_Factory(Provider<ApiClient> apiProvider,
      Provider<Session> sessionProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public HomeStore get() {
    return newInstance(apiProvider.get(), sessionProvider.get());
  }

  public static HomeStore_Factory create(Provider<ApiClient> apiProvider,
      Provider<Session> sessionProvider) {
    return new HomeStore_Factory(apiProvider, sessionProvider);
  }

  /**
   * Callable directly when both dependencies are already in hand, without going through the
   * providers.
   */
  public static HomeStore newInstance(ApiClient api, Session session) {
    return new HomeStore(api, session);
  }
}
