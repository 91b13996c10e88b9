/*
 * Exposes NoveltyCheckViewModel's KeyModule.provide through Dagger's Factory interface, boxing its
 * constant true into a Boolean each time get is called.
 */
package com.raldania.ipsnap.feature.patents;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NoveltyCheckViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NoveltyCheckViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The lazily initialised holder creates one stateless instance on first use, so every create
    // call shares that object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NoveltyCheckViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final NoveltyCheckViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NoveltyCheckViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
