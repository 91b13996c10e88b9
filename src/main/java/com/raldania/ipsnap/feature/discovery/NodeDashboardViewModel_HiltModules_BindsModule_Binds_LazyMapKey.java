/*
 * Holds the class-name string used as NodeDashboardViewModel's lazy key in the BindsModule map
 * entry, matching that class's full name.
 */
package com.raldania.ipsnap.feature.discovery;

public final class NodeDashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NodeDashboardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.discovery.NodeDashboardViewModel";
}
