/*
 * Builds ChatApi instances for Dagger from a GoTrueAuth provider and an OkHttpClient provider. The
 * create method only stores the providers, and nothing is resolved until get runs.
 */
package com.raldania.ipsnap.feature.chat;

import com.raldania.ipsnap.data.GoTrueAuth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class ChatApi_Factory implements Factory<ChatApi> {
  private final Provider<GoTrueAuth> authProvider;

  private final Provider<OkHttpClient> httpProvider;

  private ChatApi_Factory(Provider<GoTrueAuth> authProvider, Provider<OkHttpClient> httpProvider) {
    this.authProvider = authProvider;
    this.httpProvider = httpProvider;
  }

  @Override
  public ChatApi get() {
    // Each call resolves both providers afresh and builds a new ChatApi, passing auth first and
    // the HTTP client second, matching newInstance.
    return newInstance(authProvider.get(), httpProvider.get());
  }

  public static ChatApi_Factory create(Provider<GoTrueAuth> authProvider,
      Provider<OkHttpClient> httpProvider) {
    return new ChatApi_Factory(authProvider, httpProvider);
  }

  public static ChatApi newInstance(GoTrueAuth auth, OkHttpClient http) {
    return new ChatApi(auth, http);
  }
}
