/*
 * Builds a PoolComparePickerViewModel on each get() call. It fetches an ApiClient and a
 * DictionaryStore from the stored providers and passes them in that order to newInstance, which
 * calls the constructor. The constructor is private, so a factory comes only from create.
 */
package com.raldania.ipsnap.feature.watch;

import com.raldania.ipsnap.data.ApiClient;
import com.raldania.ipsnap.data.DictionaryStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PoolComparePickerViewModel_Factory implements Factory<PoolComparePickerViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<DictionaryStore> dictionariesProvider;

  private PoolComparePickerViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<DictionaryStore> dictionariesProvider) {
    this.apiProvider = apiProvider;
    this.dictionariesProvider = dictionariesProvider;
  }

  @Override
  public PoolComparePickerViewModel get() {
    // The providers are queried on every call, so each dependency's own binding decides whether
    // view models share an ApiClient or a DictionaryStore. The order of arguments must match the
    // constructor's parameter order.
    return newInstance(apiProvider.get(), dictionariesProvider.get());
  }

  public static PoolComparePickerViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<DictionaryStore> dictionariesProvider) {
    return new PoolComparePickerViewModel_Factory(apiProvider, dictionariesProvider);
  }

  public static PoolComparePickerViewModel newInstance(ApiClient api,
      DictionaryStore dictionaries) {
    return new PoolComparePickerViewModel(api, dictionaries);
  }
}
