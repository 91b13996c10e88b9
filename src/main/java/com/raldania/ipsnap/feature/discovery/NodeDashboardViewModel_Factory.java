/*
 * Builds NodeDashboardViewModel instances for Dagger from an ApiClient provider and a RosterSignal
 * provider. create stores both, and each get call resolves them and passes them to newInstance,
 * which calls the constructor.
 */
package com.raldania.ipsnap.feature.discovery;

import com.raldania.ipsnap.core.RosterSignal;
import com.raldania.ipsnap.data.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NodeDashboardViewModel_Factory implements Factory<NodeDashboardViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<RosterSignal> rosterSignalProvider;

  private NodeDashboardViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<RosterSignal> rosterSignalProvider) {
    this.apiProvider = apiProvider;
    this.rosterSignalProvider = rosterSignalProvider;
  }

  @Override
  public NodeDashboardViewModel get() {
    // Evaluation runs left to right, so the api provider runs before the roster signal provider; a
    // failure in the first skips the second. Both are asked afresh per call.
    return newInstance(apiProvider.get(), rosterSignalProvider.get());
  }

  public static NodeDashboardViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<RosterSignal> rosterSignalProvider) {
    return new NodeDashboardViewModel_Factory(apiProvider, rosterSignalProvider);
  }

  /**
   * Argument order must match the constructor: client first, roster signal second.
   */
  public static NodeDashboardViewModel newInstance(ApiClient api, RosterSignal rosterSignal) {
    return new NodeDashboardViewModel(api, rosterSignal);
  }
}
