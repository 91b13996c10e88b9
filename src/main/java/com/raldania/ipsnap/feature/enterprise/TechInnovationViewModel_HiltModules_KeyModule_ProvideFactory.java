/*
 * Wraps KeyModule.provide() as a Dagger Factory of Boolean, so get() always returns a boxed true.
 * create() returns one instance that a nested holder class builds lazily.
 */
package com.raldania.ipsnap.feature.enterprise;

import dagger.internal.Factory;

public final class TechInnovationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TechInnovationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TechInnovationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM runs this initializer a single time, on the holder's first access.
     */
    static final TechInnovationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TechInnovationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
