/*
 * Creates ReportLandingViewModel objects for Dagger from providers of the API client, app
 * preferences and dictionary store. create keeps the three providers in fields, and get resolves
 * all of them and passes the results to newInstance, which calls the constructor. Every call
 * builds a new view model.
 */
package com.raldania.ipsnap.feature.reports;

import com.raldania.ipsnap.core.AppPrefs;
import com.raldania.ipsnap.data.ApiClient;
import com.raldania.ipsnap.data.DictionaryStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReportLandingViewModel_Factory implements Factory<ReportLandingViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<AppPrefs> prefsProvider;

  private final Provider<DictionaryStore> dictionariesProvider;

  private ReportLandingViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<AppPrefs> prefsProvider, Provider<DictionaryStore> dictionariesProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.dictionariesProvider = dictionariesProvider;
  }

  @Override
  public ReportLandingViewModel get() {
    // The providers are resolved in constructor order: API client, preferences, then dictionaries.
    // If the preferences or dictionary provider throws, the API client has already been resolved.
    return newInstance(apiProvider.get(), prefsProvider.get(), dictionariesProvider.get());
  }

  public static ReportLandingViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<AppPrefs> prefsProvider, Provider<DictionaryStore> dictionariesProvider) {
    return new ReportLandingViewModel_Factory(apiProvider, prefsProvider, dictionariesProvider);
  }

  /**
   * Callers that already hold the three dependencies can build the view model directly, without
   * going through providers.
   */
  public static ReportLandingViewModel newInstance(ApiClient api, AppPrefs prefs,
      DictionaryStore dictionaries) {
    return new ReportLandingViewModel(api, prefs, dictionaries);
  }
}
