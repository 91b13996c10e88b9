/*
 * Gives MemberViewModel's full class name to the KeyModule lazy map key; keepFieldType stays
 * unassigned.
 */
package com.raldania.ipsnap.feature.member;

public final class MemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.member.MemberViewModel";

  static MemberViewModel keepFieldType;
}
