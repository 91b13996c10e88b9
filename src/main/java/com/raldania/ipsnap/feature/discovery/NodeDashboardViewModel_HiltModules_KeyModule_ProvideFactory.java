/*
 * Supplies, as a Dagger Factory of Boolean, whatever the NodeDashboardViewModel key module's
 * provide() returns. create() hands back one shared instance, and each get() calls that method
 * again and boxes the result.
 */
package com.raldania.ipsnap.feature.discovery;

import dagger.internal.Factory;

public final class NodeDashboardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NodeDashboardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NodeDashboardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder is initialized on first use, which the JVM performs once, so create() builds
   * the instance lazily without extra locking.
   */
  private static final class InstanceHolder {
    static final NodeDashboardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NodeDashboardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
