/*
 * Records ReportLandingViewModel's fully qualified name, the string form of KeyModule's class key.
 */
package com.raldania.ipsnap.feature.reports;

public final class ReportLandingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ReportLandingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.reports.ReportLandingViewModel";
}
