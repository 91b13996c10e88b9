/*
 * Holds ValuationViewModel's qualified class name as the lazy key for the binds entry; the typed
 * static field keeps that class referenced.
 */
package com.raldania.ipsnap.feature.patents;

public final class ValuationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  static ValuationViewModel keepFieldType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.patents.ValuationViewModel";
}
