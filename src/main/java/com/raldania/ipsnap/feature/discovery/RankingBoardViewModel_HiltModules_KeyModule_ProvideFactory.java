/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean, so get() always yields a boxed true.
 * create() returns one lazily built instance held in a nested class.
 */
package com.raldania.ipsnap.feature.discovery;

import dagger.internal.Factory;

public final class RankingBoardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RankingBoardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RankingBoardViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Initialized when InstanceHolder is first touched, which the JVM does exactly once.
     */
    static final RankingBoardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RankingBoardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
