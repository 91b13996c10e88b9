/*
 * Builds DomainPresetsViewModel instances for Dagger from a DomainPresetsStore provider. create
 * stores the provider, and get resolves it and constructs the view model through newInstance.
 */
package com.raldania.ipsnap.feature.discovery;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DomainPresetsViewModel_Factory implements Factory<DomainPresetsViewModel> {
  private final Provider<DomainPresetsStore> storeProvider;

  private DomainPresetsViewModel_Factory(Provider<DomainPresetsStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public DomainPresetsViewModel get() {
    // Whether view models share one store depends on the store binding's scope, because the
    // provider is asked on every call.
    return newInstance(storeProvider.get());
  }

  public static DomainPresetsViewModel_Factory create(Provider<DomainPresetsStore> storeProvider) {
    return new DomainPresetsViewModel_Factory(storeProvider);
  }

  public static DomainPresetsViewModel newInstance(DomainPresetsStore store) {
    return new DomainPresetsViewModel(store);
  }
}
