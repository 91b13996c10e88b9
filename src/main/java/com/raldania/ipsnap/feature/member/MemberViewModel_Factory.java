/*
 * Builds MemberViewModel objects for Dagger from three providers: ApiClient, MemberPaymentApi and
 * Session. Each get call asks every provider once, in that order, and newInstance passes the three
 * values to the MemberViewModel constructor, so each call yields a new view model.
 */
package com.raldania.ipsnap.feature.member;

import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MemberViewModel_Factory implements Factory<MemberViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<MemberPaymentApi> paymentsProvider;

  private final Provider<Session> sessionProvider;

  private MemberViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<MemberPaymentApi> paymentsProvider, Provider<Session> sessionProvider) {
    this.apiProvider = apiProvider;
    this.paymentsProvider = paymentsProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public MemberViewModel get() {
    // Providers are queried on every call rather than cached here, so whether values are shared
    // depends on their own bindings.
    return newInstance(apiProvider.get(), paymentsProvider.get(), sessionProvider.get());
  }

  public static MemberViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<MemberPaymentApi> paymentsProvider, Provider<Session> sessionProvider) {
    return new MemberViewModel_Factory(apiProvider, paymentsProvider, sessionProvider);
  }

  /**
   * The parameter order must match the MemberViewModel constructor: api, payments, session.
   */
  public static MemberViewModel newInstance(ApiClient api, MemberPaymentApi payments,
      Session session) {
    return new MemberViewModel(api, payments, session);
  }
}
