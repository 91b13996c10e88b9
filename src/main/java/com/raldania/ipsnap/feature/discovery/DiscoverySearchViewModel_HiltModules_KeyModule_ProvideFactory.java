/*
 * Supplies the key-set boolean from DiscoverySearchViewModel_HiltModules.KeyModule to Dagger
 * through one shared factory object.
 */
package com.raldania.ipsnap.feature.discovery;

import dagger.internal.Factory;

public final class DiscoverySearchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Each call returns the same instance, created on first use when InstanceHolder is initialised.
   */
  public static DiscoverySearchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DiscoverySearchViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this holder class once and only when first touched, so the singleton is
   * created lazily without explicit locking.
   */
  private static final class InstanceHolder {
    static final DiscoverySearchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiscoverySearchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
