/*
 * Adapts KeyModule.provide() to a Dagger Factory of Boolean, so get() always returns a boxed true.
 * create() hands out a single instance that a nested holder class builds on first use.
 */
package com.raldania.ipsnap.feature.enterprise;

import dagger.internal.Factory;

public final class EnterpriseDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EnterpriseDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EnterpriseDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built once, when the holder class is first initialized by the JVM.
     */
    static final EnterpriseDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EnterpriseDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
