/*
 * Holds PoolComparePickerViewModel's fully qualified name, which serves as the lazy class key for
 * the BindsModule map entry.
 */
package com.raldania.ipsnap.feature.watch;

public final class PoolComparePickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PoolComparePickerViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.watch.PoolComparePickerViewModel";
}
