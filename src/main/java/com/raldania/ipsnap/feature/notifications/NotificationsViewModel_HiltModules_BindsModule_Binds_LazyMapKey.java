/*
 * Holds NotificationsViewModel's full class name for the BindsModule lazy map key; keepFieldType
 * stays unassigned.
 */
package com.raldania.ipsnap.feature.notifications;

public final class NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldania.ipsnap.feature.notifications.NotificationsViewModel";

  static NotificationsViewModel keepFieldType;
}
