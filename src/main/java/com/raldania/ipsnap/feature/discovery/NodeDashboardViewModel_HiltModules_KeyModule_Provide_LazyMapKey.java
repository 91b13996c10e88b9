/*
 * Names NodeDashboardViewModel by its fully qualified class string for use as a map key; the
 * static field's declared type ties this holder to that class.
 */
package com.raldania.ipsnap.feature.discovery;

public final class NodeDashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NodeDashboardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.discovery.NodeDashboardViewModel";
}
