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
public final class WatchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WatchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WatchViewModel_HiltModules.KeyModule.provide();
  }

  // The holder defers building the instance until create() first touches it.
  private static final class InstanceHolder {
    static final WatchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WatchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
