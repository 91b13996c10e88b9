/*
 * Names TechInnovationViewModel by its fully qualified class string for the Binds map key; the
 * static field is typed to that class.
 */
package com.raldania.ipsnap.feature.enterprise;

public final class TechInnovationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TechInnovationViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.enterprise.TechInnovationViewModel";
}
