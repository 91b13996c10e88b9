/*
 * Holds the class-name string used as DiscoveryViewModel's lazy key in the KeyModule set entry,
 * matching that class's full name.
 */
package com.raldania.ipsnap.feature.discovery;

public final class DiscoveryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DiscoveryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.discovery.DiscoveryViewModel";
}
