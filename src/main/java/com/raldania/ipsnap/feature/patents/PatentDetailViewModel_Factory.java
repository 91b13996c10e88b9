/*
 * Builds PatentDetailViewModel objects for Dagger from three providers: the API client, the
 * dictionary store and the patent snapshot cache. create stores them, and each get call reads one
 * value from each provider. Those values go to newInstance, which passes them to the ViewModel
 * constructor in that same order.
 */
package com.raldania.ipsnap.feature.patents;

import com.raldania.ipsnap.core.PatentSnapshotCache;
import com.raldania.ipsnap.data.ApiClient;
import com.raldania.ipsnap.data.DictionaryStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PatentDetailViewModel_Factory implements Factory<PatentDetailViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<DictionaryStore> dictionariesProvider;

  private final Provider<PatentSnapshotCache> snapshotsProvider;

  private PatentDetailViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<DictionaryStore> dictionariesProvider,
      Provider<PatentSnapshotCache> snapshotsProvider) {
    this.apiProvider = apiProvider;
    this.dictionariesProvider = dictionariesProvider;
    this.snapshotsProvider = snapshotsProvider;
  }

  @Override
  public PatentDetailViewModel get() {
    // The providers are read again on each call, so whether instances are shared between
    // ViewModels depends on their own bindings, not on this factory.
    return newInstance(apiProvider.get(), dictionariesProvider.get(), snapshotsProvider.get());
  }

  public static PatentDetailViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<DictionaryStore> dictionariesProvider,
      Provider<PatentSnapshotCache> snapshotsProvider) {
    return new PatentDetailViewModel_Factory(apiProvider, dictionariesProvider, snapshotsProvider);
  }

  // Can be called directly without building a factory.
  public static PatentDetailViewModel newInstance(ApiClient api, DictionaryStore dictionaries,
      PatentSnapshotCache snapshots) {
    return new PatentDetailViewModel(api, dictionaries, snapshots);
  }
}
