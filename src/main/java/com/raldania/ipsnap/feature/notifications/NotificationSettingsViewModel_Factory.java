/*
 * Builds NotificationSettingsViewModel objects for Dagger: create wraps an ApiClient provider, and
 * each get call asks it for a client and passes it to newInstance, which calls the view model's
 * constructor.
 */
package com.raldania.ipsnap.feature.notifications;

import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationSettingsViewModel_Factory implements Factory<NotificationSettingsViewModel> {
  private final Provider<ApiClient> apiProvider;

  private NotificationSettingsViewModel_Factory(Provider<ApiClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public NotificationSettingsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static NotificationSettingsViewModel_Factory create(Provider<ApiClient> apiProvider) {
    return new NotificationSettingsViewModel_Factory(apiProvider);
  }

  /**
   * Callable directly with an ApiClient already in hand, skipping the provider.
   */
  public static NotificationSettingsViewModel newInstance(ApiClient api) {
    return new NotificationSettingsViewModel(api);
  }
}
