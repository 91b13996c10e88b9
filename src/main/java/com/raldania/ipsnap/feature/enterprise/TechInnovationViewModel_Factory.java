/*
 * Builds TechInnovationViewModel instances from three dependencies: an ApiClient, a
 * DictionaryStore and a Session. create() stores one provider for each, and every get() asks all
 * three for a value and passes them to newInstance, so each call constructs a fresh ViewModel.
 */
package com.raldania.ipsnap.feature.enterprise;

import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.data.ApiClient;
import com.raldania.ipsnap.data.DictionaryStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TechInnovationViewModel_Factory implements Factory<TechInnovationViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<DictionaryStore> dictionariesProvider;

  private final Provider<Session> sessionProvider;

  /**
   * The parameter order of api, dictionaries, session is used unchanged by create(); swapping two
   * providers of distinct types would not compile, but the order must still match create().
   */
  private TechInnovationViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<DictionaryStore> dictionariesProvider, Provider<Session> sessionProvider) {
    this.apiProvider = apiProvider;
    this.dictionariesProvider = dictionariesProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public TechInnovationViewModel get() {
    // Each provider is read on every get(), in argument order api, dictionaries, session, so the
    // ViewModel receives whatever each provider yields at that moment.
    return newInstance(apiProvider.get(), dictionariesProvider.get(), sessionProvider.get());
  }

  public static TechInnovationViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<DictionaryStore> dictionariesProvider, Provider<Session> sessionProvider) {
    return new TechInnovationViewModel_Factory(apiProvider, dictionariesProvider, sessionProvider);
  }

  /**
   * Argument order must match the TechInnovationViewModel constructor: client first, then
   * dictionaries, then session.
   */
  public static TechInnovationViewModel newInstance(ApiClient api, DictionaryStore dictionaries,
      Session session) {
    return new TechInnovationViewModel(api, dictionaries, session);
  }
}
