/*
 * Produces AuthFailureRelay for Dagger by calling AppModule.provideAuthFailureRelay, which takes
 * no inputs, so one shared factory serves every request.
 */
package com.raldania.ipsnap.di;

import com.raldania.ipsnap.core.AuthFailureRelay;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideAuthFailureRelayFactory implements Factory<AuthFailureRelay> {
  @Override
  public AuthFailureRelay get() {
    return provideAuthFailureRelay();
  }

  public static AppModule_ProvideAuthFailureRelayFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuthFailureRelay provideAuthFailureRelay() {
    // The module is reached through its INSTANCE singleton; a null return raises an exception
    // here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAuthFailureRelay());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideAuthFailureRelayFactory INSTANCE = new AppModule_ProvideAuthFailureRelayFactory();
  }
}
