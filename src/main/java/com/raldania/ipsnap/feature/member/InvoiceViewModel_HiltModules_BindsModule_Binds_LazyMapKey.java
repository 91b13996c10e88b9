/*
 * Gives InvoiceViewModel's full class name to the BindsModule lazy map key; keepFieldType stays
 * unassigned.
 */
package com.raldania.ipsnap.feature.member;

public final class InvoiceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.member.InvoiceViewModel";

  static InvoiceViewModel keepFieldType;
}
