/*
 * Records FeedbackViewModel's fully qualified name, the string form of KeyModule's class key.
 */
package com.raldania.ipsnap.feature.profile;

public final class FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FeedbackViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.profile.FeedbackViewModel";
}
