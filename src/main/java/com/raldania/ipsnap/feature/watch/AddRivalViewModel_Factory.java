/*
 * Builds an AddRivalViewModel on each get() call. It takes a fresh ApiClient and Session from the
 * stored providers and hands them to newInstance, which calls the constructor. The constructor is
 * private, so a factory comes only from create.
 */
package com.raldania.ipsnap.feature.watch;

import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AddRivalViewModel_Factory implements Factory<AddRivalViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<Session> sessionProvider;

  private AddRivalViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<Session> sessionProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AddRivalViewModel get() {
    // The providers are asked on every call, so the binding of ApiClient and Session decides
    // whether a view model gets shared instances or new ones.
    return newInstance(apiProvider.get(), sessionProvider.get());
  }

  public static AddRivalViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<Session> sessionProvider) {
    return new AddRivalViewModel_Factory(apiProvider, sessionProvider);
  }

  public static AddRivalViewModel newInstance(ApiClient api, Session session) {
    return new AddRivalViewModel(api, session);
  }
}
