/*
 * Produces Session for Dagger from three dependencies, an ApiClient, a GoTrueAuth and a
 * SnapshotCache, each resolved from its provider when get runs and passed to
 * AppModule.provideSession. Nothing is cached here, so every get call yields whatever the module
 * returns for freshly resolved inputs; sharing one Session depends on scoping outside this
 * factory.
 */
package com.raldania.ipsnap.di;

import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.core.SnapshotCache;
import com.raldania.ipsnap.data.ApiClient;
import com.raldania.ipsnap.data.GoTrueAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideSessionFactory implements Factory<Session> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<GoTrueAuth> authProvider;

  private final Provider<SnapshotCache> cacheProvider;

  private AppModule_ProvideSessionFactory(Provider<ApiClient> apiProvider,
      Provider<GoTrueAuth> authProvider, Provider<SnapshotCache> cacheProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public Session get() {
    // Providers are resolved in the order api, auth, cache, which is the order their targets start
    // being built.
    return provideSession(apiProvider.get(), authProvider.get(), cacheProvider.get());
  }

  public static AppModule_ProvideSessionFactory create(Provider<ApiClient> apiProvider,
      Provider<GoTrueAuth> authProvider, Provider<SnapshotCache> cacheProvider) {
    return new AppModule_ProvideSessionFactory(apiProvider, authProvider, cacheProvider);
  }

  public static Session provideSession(ApiClient api, GoTrueAuth auth, SnapshotCache cache) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSession(api, auth, cache));
  }
}
