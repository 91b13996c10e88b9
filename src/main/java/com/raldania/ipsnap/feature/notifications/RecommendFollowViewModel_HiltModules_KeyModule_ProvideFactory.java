/*
 * Supplies the KeyModule key-set value for RecommendFollowViewModel as a Dagger factory: get boxes
 * the result of provide, which forwards to KeyModule.provide and so always yields true.
 */
package com.raldania.ipsnap.feature.notifications;

import dagger.internal.Factory;

public final class RecommendFollowViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RecommendFollowViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RecommendFollowViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE once, the first time create touches this holder.
   */
  private static final class InstanceHolder {
    static final RecommendFollowViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecommendFollowViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
