/*
 * Builds DiscoverySearchViewModel instances for Dagger from a TaxIndexStore provider. create
 * stores the provider, and get resolves it and constructs a new view model through newInstance.
 */
package com.raldania.ipsnap.feature.discovery;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DiscoverySearchViewModel_Factory implements Factory<DiscoverySearchViewModel> {
  private final Provider<TaxIndexStore> indexProvider;

  private DiscoverySearchViewModel_Factory(Provider<TaxIndexStore> indexProvider) {
    this.indexProvider = indexProvider;
  }

  @Override
  public DiscoverySearchViewModel get() {
    // The provider is asked again on each call, so index sharing depends on that binding's scope.
    return newInstance(indexProvider.get());
  }

  public static DiscoverySearchViewModel_Factory create(Provider<TaxIndexStore> indexProvider) {
    return new DiscoverySearchViewModel_Factory(indexProvider);
  }

  public static DiscoverySearchViewModel newInstance(TaxIndexStore index) {
    return new DiscoverySearchViewModel(index);
  }
}
