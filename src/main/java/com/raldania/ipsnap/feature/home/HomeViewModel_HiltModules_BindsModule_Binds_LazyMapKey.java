/*
 * Holds HomeViewModel's full class name for the BindsModule lazy class key.
 */
package com.raldania.ipsnap.feature.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
