/*
 * Builds a WatchViewModel on each get() call. It pulls an ApiClient, a DictionaryStore and a
 * RosterSignal from the three stored providers and passes them to newInstance, which calls the
 * constructor. The constructor is private, so a factory comes only from create, which keeps the
 * same three providers in the same order.
 */
package com.raldania.ipsnap.feature.watch;

import com.raldania.ipsnap.core.RosterSignal;
import com.raldania.ipsnap.data.ApiClient;
import com.raldania.ipsnap.data.DictionaryStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WatchViewModel_Factory implements Factory<WatchViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<DictionaryStore> dictionariesProvider;

  private final Provider<RosterSignal> rosterSignalProvider;

  private WatchViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<DictionaryStore> dictionariesProvider,
      Provider<RosterSignal> rosterSignalProvider) {
    this.apiProvider = apiProvider;
    this.dictionariesProvider = dictionariesProvider;
    this.rosterSignalProvider = rosterSignalProvider;
  }

  @Override
  public WatchViewModel get() {
    // The three providers are asked on every call, so each binding decides whether view models
    // share an instance. For example, one shared RosterSignal would reach every WatchViewModel,
    // while an unscoped one would give each view model its own.
    return newInstance(apiProvider.get(), dictionariesProvider.get(), rosterSignalProvider.get());
  }

  public static WatchViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<DictionaryStore> dictionariesProvider,
      Provider<RosterSignal> rosterSignalProvider) {
    return new WatchViewModel_Factory(apiProvider, dictionariesProvider, rosterSignalProvider);
  }

  // The parameter order here must match the WatchViewModel constructor, because the arguments are
  // passed straight through.
  public static WatchViewModel newInstance(ApiClient api, DictionaryStore dictionaries,
      RosterSignal rosterSignal) {
    return new WatchViewModel(api, dictionaries, rosterSignal);
  }
}
