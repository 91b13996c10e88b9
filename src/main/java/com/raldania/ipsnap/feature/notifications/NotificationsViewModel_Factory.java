/*
 * Builds NotificationsViewModel objects for Dagger: each get call asks the stored
 * NotificationsStore provider for a store and hands it to newInstance, which calls the
 * NotificationsViewModel constructor.
 */
package com.raldania.ipsnap.feature.notifications;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  private final Provider<NotificationsStore> storeProvider;

  /**
   * Private, so instances come only from create.
   */
  private NotificationsViewModel_Factory(Provider<NotificationsStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public NotificationsViewModel get() {
    return newInstance(storeProvider.get());
  }

  public static NotificationsViewModel_Factory create(Provider<NotificationsStore> storeProvider) {
    return new NotificationsViewModel_Factory(storeProvider);
  }

  public static NotificationsViewModel newInstance(NotificationsStore store) {
    return new NotificationsViewModel(store);
  }
}
