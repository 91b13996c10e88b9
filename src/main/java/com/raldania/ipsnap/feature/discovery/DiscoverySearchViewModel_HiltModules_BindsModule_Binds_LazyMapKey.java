/*
 * Holds the class-name string used as DiscoverySearchViewModel's lazy key in the BindsModule map
 * entry, and it must match that class's full name.
 */
package com.raldania.ipsnap.feature.discovery;

public final class DiscoverySearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DiscoverySearchViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.discovery.DiscoverySearchViewModel";
}
