/*
 * Supplies the key-set boolean from DiscoveryViewModel_HiltModules.KeyModule to Dagger through one
 * shared factory object.
 */
package com.raldania.ipsnap.feature.discovery;

import dagger.internal.Factory;

public final class DiscoveryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result, which is always true, into a Boolean.
    return provide();
  }

  public static DiscoveryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DiscoveryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialisation happens once and on first access, so INSTANCE is created lazily and
   * safely across threads.
   */
  private static final class InstanceHolder {
    static final DiscoveryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiscoveryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
