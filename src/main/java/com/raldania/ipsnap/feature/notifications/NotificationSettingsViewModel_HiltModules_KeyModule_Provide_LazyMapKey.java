/*
 * Holds NotificationSettingsViewModel's full class name for the KeyModule lazy map key;
 * keepFieldType stays unassigned.
 */
package com.raldania.ipsnap.feature.notifications;

public final class NotificationSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.notifications.NotificationSettingsViewModel";

  static NotificationSettingsViewModel keepFieldType;
}
