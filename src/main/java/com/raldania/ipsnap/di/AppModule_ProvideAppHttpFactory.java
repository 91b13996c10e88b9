/*
 * Builds the app's OkHttpClient for Dagger by resolving a GoTrueAuth and an AuthFailureRelay from
 * their providers and passing both to AppModule.provideAppHttp. Resolution happens on each get
 * call, not at construction, so nothing is built until a client is needed.
 */
package com.raldania.ipsnap.di;

import com.raldania.ipsnap.core.AuthFailureRelay;
import com.raldania.ipsnap.data.GoTrueAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideAppHttpFactory implements Factory<OkHttpClient> {
  private final Provider<GoTrueAuth> authProvider;

  private final Provider<AuthFailureRelay> relayProvider;

  private AppModule_ProvideAppHttpFactory(Provider<GoTrueAuth> authProvider,
      Provider<AuthFailureRelay> relayProvider) {
    this.authProvider = authProvider;
    this.relayProvider = relayProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both providers are asked in argument order: auth first, then relay.
    return provideAppHttp(authProvider.get(), relayProvider.get());
  }

  public static AppModule_ProvideAppHttpFactory create(Provider<GoTrueAuth> authProvider,
      Provider<AuthFailureRelay> relayProvider) {
    return new AppModule_ProvideAppHttpFactory(authProvider, relayProvider);
  }

  public static OkHttpClient provideAppHttp(GoTrueAuth auth, AuthFailureRelay relay) {
    // A null result from the module throws instead of reaching the graph.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppHttp(auth, relay));
  }
}
