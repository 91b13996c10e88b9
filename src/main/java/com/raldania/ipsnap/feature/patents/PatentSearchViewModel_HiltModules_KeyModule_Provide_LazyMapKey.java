/*
 * Holds PatentSearchViewModel's qualified class name as the lazy key for the key-set entry; the
 * typed static field keeps that class referenced.
 */
package com.raldania.ipsnap.feature.patents;

public final class PatentSearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  static PatentSearchViewModel keepFieldType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.patents.PatentSearchViewModel";
}
