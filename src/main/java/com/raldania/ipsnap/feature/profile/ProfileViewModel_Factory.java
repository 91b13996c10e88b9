/*
 * Creates ProfileViewModel objects for Dagger from providers of the API client, app preferences
 * and session. create stores the three providers, and get resolves them and passes the results to
 * newInstance, which runs the constructor. A new view model is built on every call.
 */
package com.raldania.ipsnap.feature.profile;

import com.raldania.ipsnap.core.AppPrefs;
import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<AppPrefs> prefsProvider;

  private final Provider<Session> sessionProvider;

  private ProfileViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<AppPrefs> prefsProvider, Provider<Session> sessionProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public ProfileViewModel get() {
    // The order of resolution is API client, then preferences, then session, the same as the
    // constructor's parameters. A failing provider stops the later ones from being asked.
    return newInstance(apiProvider.get(), prefsProvider.get(), sessionProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<AppPrefs> prefsProvider, Provider<Session> sessionProvider) {
    return new ProfileViewModel_Factory(apiProvider, prefsProvider, sessionProvider);
  }

  public static ProfileViewModel newInstance(ApiClient api, AppPrefs prefs, Session session) {
    return new ProfileViewModel(api, prefs, session);
  }
}
