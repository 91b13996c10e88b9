/*
 * Names RankingBoardViewModel by its fully qualified class string for the Binds map key; the
 * static field is typed to that class.
 */
package com.raldania.ipsnap.feature.discovery;

public final class RankingBoardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static RankingBoardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.discovery.RankingBoardViewModel";
}
