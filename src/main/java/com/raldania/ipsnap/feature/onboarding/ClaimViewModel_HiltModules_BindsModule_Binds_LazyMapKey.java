/*
 * Holds ClaimViewModel's qualified class name as the lazy key for the binds entry; the typed
 * static field keeps that class referenced.
 */
package com.raldania.ipsnap.feature.onboarding;

public final class ClaimViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  static ClaimViewModel keepFieldType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.onboarding.ClaimViewModel";
}
