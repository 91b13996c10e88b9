/*
 * Records ReportLandingViewModel's fully qualified name, the string form of BindsModule's class
 * key.
 */
package com.raldania.ipsnap.feature.reports;

public final class ReportLandingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ReportLandingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.reports.ReportLandingViewModel";
}
