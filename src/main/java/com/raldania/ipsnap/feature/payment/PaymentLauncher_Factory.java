/*
 * Supplies PaymentLauncher objects to Dagger. Each get call asks the stored provider for a
 * WeChatPayRelay and passes it to newInstance, so every call builds a new launcher.
 */
package com.raldania.ipsnap.feature.payment;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PaymentLauncher_Factory implements Factory<PaymentLauncher> {
  private final Provider<WeChatPayRelay> relayProvider;

  private PaymentLauncher_Factory(Provider<WeChatPayRelay> relayProvider) {
    this.relayProvider = relayProvider;
  }

  @Override
  public PaymentLauncher get() {
    // The relay is fetched on each call, so whether launchers share one relay depends on how that
    // provider is scoped.
    return newInstance(relayProvider.get());
  }

  public static PaymentLauncher_Factory create(Provider<WeChatPayRelay> relayProvider) {
    return new PaymentLauncher_Factory(relayProvider);
  }

  public static PaymentLauncher newInstance(WeChatPayRelay relay) {
    return new PaymentLauncher(relay);
  }
}
