/*
 * Supplies DiscoveryLocate to Dagger; the single shared factory builds a new DiscoveryLocate on
 * every get call.
 */
package com.raldania.ipsnap.core;

import dagger.internal.Factory;

public final class DiscoveryLocate_Factory implements Factory<DiscoveryLocate> {
  @Override
  public DiscoveryLocate get() {
    return newInstance();
  }

  public static DiscoveryLocate_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DiscoveryLocate newInstance() {
    return new DiscoveryLocate();
  }

  /**
   * The holder class defers creating the shared factory until create is first called.
   */
  private static final class InstanceHolder {
    static final DiscoveryLocate_Factory INSTANCE = new DiscoveryLocate_Factory();
  }
}
