/*
 * Holds the class-name string used as DiscoverySearchViewModel's lazy key in the KeyModule set
 * entry, matching that class's full name.
 */
package com.raldania.ipsnap.feature.discovery;

public final class DiscoverySearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DiscoverySearchViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.discovery.DiscoverySearchViewModel";
}
