/*
 * Supplies the key-set boolean from DomainPresetsViewModel_HiltModules.KeyModule to Dagger through
 * one shared factory object.
 */
package com.raldania.ipsnap.feature.discovery;

import dagger.internal.Factory;

public final class DomainPresetsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DomainPresetsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the single holder instance, created the first time InstanceHolder is initialised.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DomainPresetsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this class once on first access, giving lazy, lock-free singleton
   * creation.
   */
  private static final class InstanceHolder {
    static final DomainPresetsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DomainPresetsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
