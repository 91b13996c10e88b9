/*
 * Produces NotificationsStore for Dagger by resolving an ApiClient and a Session on each get and
 * passing them to AppModule.provideNotificationsStore. Since Session also takes an ApiClient
 * through its own factory, both arguments come from the same graph, and whether they share one
 * ApiClient depends on how that graph scopes it.
 */
package com.raldania.ipsnap.di;

import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.data.ApiClient;
import com.raldania.ipsnap.feature.notifications.NotificationsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideNotificationsStoreFactory implements Factory<NotificationsStore> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<Session> sessionProvider;

  private AppModule_ProvideNotificationsStoreFactory(Provider<ApiClient> apiProvider,
      Provider<Session> sessionProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public NotificationsStore get() {
    return provideNotificationsStore(apiProvider.get(), sessionProvider.get());
  }

  public static AppModule_ProvideNotificationsStoreFactory create(Provider<ApiClient> apiProvider,
      Provider<Session> sessionProvider) {
    return new AppModule_ProvideNotificationsStoreFactory(apiProvider, sessionProvider);
  }

  public static NotificationsStore provideNotificationsStore(ApiClient api, Session session) {
    // A null store from the module throws rather than being injected.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNotificationsStore(api, session));
  }
}
