/*
 * Exposes KeyModule.provide through Dagger's Factory interface, boxing its constant true into a
 * Boolean on each get call.
 */
package com.raldania.ipsnap.feature.onboarding;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ClaimViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ClaimViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class creates the single stateless instance on first use, so every create call
    // returns the same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ClaimViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ClaimViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ClaimViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
