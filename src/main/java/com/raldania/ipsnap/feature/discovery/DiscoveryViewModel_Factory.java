/*
 * Builds DiscoveryViewModel instances for Dagger from four providers: ApiClient, DictionaryStore,
 * Session and DiscoveryLocate. create only stores them, and each get call resolves all four and
 * passes them to newInstance, which invokes the constructor. No dependency is cached here, so
 * every view model receives whatever the providers return at that moment.
 */
package com.raldania.ipsnap.feature.discovery;

import com.raldania.ipsnap.core.DiscoveryLocate;
import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.data.ApiClient;
import com.raldania.ipsnap.data.DictionaryStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DiscoveryViewModel_Factory implements Factory<DiscoveryViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<DictionaryStore> dictionariesProvider;

  private final Provider<Session> sessionProvider;

  private final Provider<DiscoveryLocate> locateProvider;

  private DiscoveryViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<DictionaryStore> dictionariesProvider, Provider<Session> sessionProvider,
      Provider<DiscoveryLocate> locateProvider) {
    this.apiProvider = apiProvider;
    this.dictionariesProvider = dictionariesProvider;
    this.sessionProvider = sessionProvider;
    this.locateProvider = locateProvider;
  }

  @Override
  public DiscoveryViewModel get() {
    // Arguments are evaluated left to right, so providers run in the order api, dictionaries,
    // session, locate; if one throws, the later ones are never called and no view model is built.
    return newInstance(apiProvider.get(), dictionariesProvider.get(), sessionProvider.get(), locateProvider.get());
  }

  public static DiscoveryViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<DictionaryStore> dictionariesProvider, Provider<Session> sessionProvider,
      Provider<DiscoveryLocate> locateProvider) {
    return new DiscoveryViewModel_Factory(apiProvider, dictionariesProvider, sessionProvider, locateProvider);
  }

  /**
   * Parameter order must stay aligned with DiscoveryViewModel's constructor and with the get call
   * above.
   */
  public static DiscoveryViewModel newInstance(ApiClient api, DictionaryStore dictionaries,
      Session session, DiscoveryLocate locate) {
    return new DiscoveryViewModel(api, dictionaries, session, locate);
  }
}
