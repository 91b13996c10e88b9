/*
 * Supplies PatentSnapshotCache to Dagger through one shared factory whose get builds a fresh
 * PatentSnapshotCache each time, so the factory itself holds no cached instance.
 */
package com.raldania.ipsnap.core;

import dagger.internal.Factory;

public final class PatentSnapshotCache_Factory implements Factory<PatentSnapshotCache> {
  @Override
  public PatentSnapshotCache get() {
    return newInstance();
  }

  public static PatentSnapshotCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PatentSnapshotCache newInstance() {
    return new PatentSnapshotCache();
  }

  /**
   * Loaded lazily, on the first create call.
   */
  private static final class InstanceHolder {
    static final PatentSnapshotCache_Factory INSTANCE = new PatentSnapshotCache_Factory();
  }
}
