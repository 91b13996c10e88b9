/*
 * Records PdfPreviewViewModel's fully qualified name, the string form of KeyModule's class key.
 */
package com.raldania.ipsnap.feature.reports;

public final class PdfPreviewViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PdfPreviewViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.reports.PdfPreviewViewModel";
}
