/*
 * Holds the class-name string that serves as AuthViewModel's lazy key for the KeyModule set entry.
 */
package com.raldania.ipsnap.feature.auth;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.auth.AuthViewModel";
}
