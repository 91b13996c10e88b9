/*
 * Holds the class-name string used as DomainPresetsViewModel's lazy key in the KeyModule set
 * entry, matching that class's full name.
 */
package com.raldania.ipsnap.feature.discovery;

public final class DomainPresetsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DomainPresetsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.discovery.DomainPresetsViewModel";
}
