/*
 * Records ReportsViewModel's fully qualified name, the string form of BindsModule's class key.
 */
package com.raldania.ipsnap.feature.reports;

public final class ReportsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ReportsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.reports.ReportsViewModel";
}
