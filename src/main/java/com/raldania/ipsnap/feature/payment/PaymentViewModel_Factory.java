/*
 * Builds PaymentViewModel objects for Dagger from four providers held in fields. create wraps the
 * providers, and get resolves each one and hands the values to newInstance, which calls the
 * constructor. Every get call produces a new view model, while the dependencies themselves are
 * whatever the providers return.
 */
package com.raldania.ipsnap.feature.payment;

import com.raldania.ipsnap.core.Session;
import com.raldania.ipsnap.data.ApiClient;
import com.raldania.ipsnap.feature.member.MemberPaymentApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PaymentViewModel_Factory implements Factory<PaymentViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<MemberPaymentApi> paymentsProvider;

  private final Provider<PaymentLauncher> launcherProvider;

  private final Provider<Session> sessionProvider;

  private PaymentViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<MemberPaymentApi> paymentsProvider, Provider<PaymentLauncher> launcherProvider,
      Provider<Session> sessionProvider) {
    this.apiProvider = apiProvider;
    this.paymentsProvider = paymentsProvider;
    this.launcherProvider = launcherProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public PaymentViewModel get() {
    // The providers are resolved left to right: API client, payment API, launcher, then session,
    // matching the constructor's parameter order. If one of them throws, construction stops before
    // the later providers are asked.
    return newInstance(apiProvider.get(), paymentsProvider.get(), launcherProvider.get(), sessionProvider.get());
  }

  public static PaymentViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<MemberPaymentApi> paymentsProvider, Provider<PaymentLauncher> launcherProvider,
      Provider<Session> sessionProvider) {
    return new PaymentViewModel_Factory(apiProvider, paymentsProvider, launcherProvider, sessionProvider);
  }

  public static PaymentViewModel newInstance(ApiClient api, MemberPaymentApi payments,
      PaymentLauncher launcher, Session session) {
    return new PaymentViewModel(api, payments, launcher, session);
  }
}
