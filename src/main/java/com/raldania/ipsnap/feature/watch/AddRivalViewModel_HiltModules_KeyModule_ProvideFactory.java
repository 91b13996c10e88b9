/*
 * Supplies KeyModule's boolean map value to Dagger: get() boxes the result of the static
 * provide(), which forwards to KeyModule.provide(). create() returns one shared instance, built
 * when InstanceHolder is first loaded.
 */
package com.raldania.ipsnap.feature.watch;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AddRivalViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddRivalViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddRivalViewModel_HiltModules.KeyModule.provide();
  }

  // A holder class defers building the instance until create() first touches it, and class loading
  // makes that one-time build thread-safe.
  private static final class InstanceHolder {
    static final AddRivalViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddRivalViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
