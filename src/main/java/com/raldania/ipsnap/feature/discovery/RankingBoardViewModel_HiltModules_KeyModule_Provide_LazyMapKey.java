/*
 * Gives the key module's map key for RankingBoardViewModel as a class-name string; the static
 * field's type refers to that class.
 */
package com.raldania.ipsnap.feature.discovery;

public final class RankingBoardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RankingBoardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.discovery.RankingBoardViewModel";
}
