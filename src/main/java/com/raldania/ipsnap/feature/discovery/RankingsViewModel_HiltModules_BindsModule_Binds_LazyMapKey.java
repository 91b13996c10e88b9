/*
 * Stores RankingsViewModel's fully qualified name as the Binds map key string, with a field typed
 * to that class.
 */
package com.raldania.ipsnap.feature.discovery;

public final class RankingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static RankingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.discovery.RankingsViewModel";
}
