/*
 * Builds AuthViewModel instances for Dagger: create wraps a GoTrueAuth provider and a Session
 * provider, and each get call pulls one value from each and hands both to newInstance, which calls
 * the constructor directly.
 */
package com.raldania.ipsnap.feature.auth;

import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.data.GoTrueAuth;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<GoTrueAuth> authProvider;

  private final Provider<Session> sessionProvider;

  private AuthViewModel_Factory(Provider<GoTrueAuth> authProvider,
      Provider<Session> sessionProvider) {
    this.authProvider = authProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AuthViewModel get() {
    // Both providers are queried again on every call, so whether separate view models share an
    // auth or session depends on how those bindings are scoped.
    return newInstance(authProvider.get(), sessionProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<GoTrueAuth> authProvider,
      Provider<Session> sessionProvider) {
    return new AuthViewModel_Factory(authProvider, sessionProvider);
  }

  public static AuthViewModel newInstance(GoTrueAuth auth, Session session) {
    return new AuthViewModel(auth, session);
  }
}
