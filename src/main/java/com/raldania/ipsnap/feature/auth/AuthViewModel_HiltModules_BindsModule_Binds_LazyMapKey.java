/*
 * Holds the class-name string that serves as AuthViewModel's lazy key for the BindsModule map
 * entry.
 */
package com.raldania.ipsnap.feature.auth;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.auth.AuthViewModel";
}
