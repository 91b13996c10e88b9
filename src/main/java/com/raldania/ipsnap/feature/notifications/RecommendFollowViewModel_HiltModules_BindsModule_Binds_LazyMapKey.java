/*
 * Holds RecommendFollowViewModel's full class name for the BindsModule lazy map key; keepFieldType
 * stays unassigned.
 */
package com.raldania.ipsnap.feature.notifications;

public final class RecommendFollowViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.notifications.RecommendFollowViewModel";

  static RecommendFollowViewModel keepFieldType;
}
