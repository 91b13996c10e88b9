/*
 * Exposes KeyModule's key-set entry for ReportLandingViewModel as a Dagger factory. get boxes the
 * true returned by provide, and create always returns the single shared instance.
 */
package com.raldania.ipsnap.feature.reports;

import dagger.internal.Factory;

public final class ReportLandingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReportLandingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReportLandingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class creates the instance the first time create is called, and the JVM's class
     * initialisation makes this thread-safe.
     */
    static final ReportLandingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReportLandingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
