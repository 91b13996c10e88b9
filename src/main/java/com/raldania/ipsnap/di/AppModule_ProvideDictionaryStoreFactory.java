/*
 * Produces DictionaryStore for Dagger: get resolves an ApiClient from the stored provider, then
 * AppModule.provideDictionaryStore builds the store from it.
 */
package com.raldania.ipsnap.di;

import com.raldania.ipsnap.data.ApiClient;
import com.raldania.ipsnap.data.DictionaryStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideDictionaryStoreFactory implements Factory<DictionaryStore> {
  private final Provider<ApiClient> apiProvider;

  private AppModule_ProvideDictionaryStoreFactory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DictionaryStore get() {
    // The ApiClient is resolved anew on each get, so provider scoping decides whether stores share
    // one client.
    return provideDictionaryStore(apiProvider.get());
  }

  public static AppModule_ProvideDictionaryStoreFactory create(Provider<ApiClient> apiProvider) {
    return new AppModule_ProvideDictionaryStoreFactory(apiProvider);
  }

  public static DictionaryStore provideDictionaryStore(ApiClient api) {
    // A null result from the module fails here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDictionaryStore(api));
  }
}
