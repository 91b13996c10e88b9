/*
 * Presents KeyModule.provide() as a Dagger Factory of Boolean, so get() always gives a boxed true.
 * create() returns one instance that a nested holder class builds lazily.
 */
package com.raldania.ipsnap.feature.enterprise;

import dagger.internal.Factory;

public final class TalentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TalentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TalentsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Initialized once, when the holder class is first used.
     */
    static final TalentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TalentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
