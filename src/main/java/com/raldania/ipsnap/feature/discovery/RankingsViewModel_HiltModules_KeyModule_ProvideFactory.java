/*
 * Wraps KeyModule.provide() in a Dagger Factory of Boolean, so get() always returns a boxed true.
 * create() gives out one instance that is built lazily through a nested holder class.
 */
package com.raldania.ipsnap.feature.discovery;

import dagger.internal.Factory;

public final class RankingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RankingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RankingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM runs this initializer once, on the holder's first access.
     */
    static final RankingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RankingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
