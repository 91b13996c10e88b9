/*
 * Records ProfileViewModel's fully qualified name, the string form of BindsModule's class key.
 */
package com.raldania.ipsnap.feature.profile;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.profile.ProfileViewModel";
}
