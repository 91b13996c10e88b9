/*
 * Gives the key module's map key for EnterpriseDetailViewModel as a class-name string; the static
 * field's declared type refers to that class.
 */
package com.raldania.ipsnap.feature.enterprise;

public final class EnterpriseDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EnterpriseDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.enterprise.EnterpriseDetailViewModel";
}
