/*
 * Builds MemberPaymentApi objects for Dagger. create keeps providers for a GoTrueAuth and an
 * OkHttpClient; each get call pulls one value from each, auth first, and passes them to
 * newInstance, which calls the MemberPaymentApi constructor.
 */
package com.raldania.ipsnap.feature.member;

import com.raldania.ipsnap.data.GoTrueAuth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class MemberPaymentApi_Factory implements Factory<MemberPaymentApi> {
  private final Provider<GoTrueAuth> authProvider;

  private final Provider<OkHttpClient> httpProvider;

  private MemberPaymentApi_Factory(Provider<GoTrueAuth> authProvider,
      Provider<OkHttpClient> httpProvider) {
    this.authProvider = authProvider;
    this.httpProvider = httpProvider;
  }

  @Override
  public MemberPaymentApi get() {
    return newInstance(authProvider.get(), httpProvider.get());
  }

  public static MemberPaymentApi_Factory create(Provider<GoTrueAuth> authProvider,
      Provider<OkHttpClient> httpProvider) {
    return new MemberPaymentApi_Factory(authProvider, httpProvider);
  }

  /**
   * The argument order matches the constructor: auth first, then the HTTP client.
   */
  public static MemberPaymentApi newInstance(GoTrueAuth auth, OkHttpClient http) {
    return new MemberPaymentApi(auth, http);
  }
}
