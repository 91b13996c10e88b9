/*
 * Supplies RosterSignal to Dagger; get and newInstance both call the no-argument constructor, so
 * each call yields a separate object.
 */
package com.raldania.ipsnap.core;

import dagger.internal.Factory;

public final class RosterSignal_Factory implements Factory<RosterSignal> {
  @Override
  public RosterSignal get() {
    return newInstance();
  }

  public static RosterSignal_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RosterSignal newInstance() {
    return new RosterSignal();
  }

  /**
   * Lazy holder for the shared factory.
   */
  private static final class InstanceHolder {
    static final RosterSignal_Factory INSTANCE = new RosterSignal_Factory();
  }
}
