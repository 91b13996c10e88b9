/*
 * Names BenchmarkViewModel by its fully qualified class string for the Binds map key; the static
 * field is typed to that class.
 */
package com.raldania.ipsnap.feature.enterprise;

public final class BenchmarkViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static BenchmarkViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.enterprise.BenchmarkViewModel";
}
