/*
 * Builds ClaimViewModel objects for Dagger. create captures one Provider for the API client and
 * one for the session. Each get call then asks both providers for a value and passes the two
 * values to newInstance, which calls the ViewModel constructor with the client first and the
 * session second.
 */
package com.raldania.ipsnap.feature.onboarding;

import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ClaimViewModel_Factory implements Factory<ClaimViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<Session> sessionProvider;

  private ClaimViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<Session> sessionProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public ClaimViewModel get() {
    // The providers are read on every call, not when the factory is built.
    return newInstance(apiProvider.get(), sessionProvider.get());
  }

  public static ClaimViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<Session> sessionProvider) {
    return new ClaimViewModel_Factory(apiProvider, sessionProvider);
  }

  public static ClaimViewModel newInstance(ApiClient api, Session session) {
    return new ClaimViewModel(api, session);
  }
}
