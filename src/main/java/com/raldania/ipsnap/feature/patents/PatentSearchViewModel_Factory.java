/*
 * Builds PatentSearchViewModel objects for Dagger from four providers: the API client, the
 * session, the dictionary store and the patent snapshot cache. create stores them in that order,
 * and each get call reads one value from every provider. Those values go to newInstance, which
 * calls the ViewModel constructor with the same argument order.
 */
package com.raldania.ipsnap.feature.patents;

import com.raldania.ipsnap.core.PatentSnapshotCache;
import com.raldania.ipsnap.core.Session;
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
public final class PatentSearchViewModel_Factory implements Factory<PatentSearchViewModel> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<Session> sessionProvider;

  private final Provider<DictionaryStore> dictionariesProvider;

  private final Provider<PatentSnapshotCache> snapshotsProvider;

  private PatentSearchViewModel_Factory(Provider<ApiClient> apiProvider,
      Provider<Session> sessionProvider, Provider<DictionaryStore> dictionariesProvider,
      Provider<PatentSnapshotCache> snapshotsProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
    this.dictionariesProvider = dictionariesProvider;
    this.snapshotsProvider = snapshotsProvider;
  }

  @Override
  public PatentSearchViewModel get() {
    // Each get reads all four providers again, so whether the underlying objects are shared
    // depends on the providers' own bindings.
    return newInstance(apiProvider.get(), sessionProvider.get(), dictionariesProvider.get(), snapshotsProvider.get());
  }

  public static PatentSearchViewModel_Factory create(Provider<ApiClient> apiProvider,
      Provider<Session> sessionProvider, Provider<DictionaryStore> dictionariesProvider,
      Provider<PatentSnapshotCache> snapshotsProvider) {
    return new PatentSearchViewModel_Factory(apiProvider, sessionProvider, dictionariesProvider, snapshotsProvider);
  }

  // Static entry point that skips the providers, for callers that already hold all four
  // dependencies.
  public static PatentSearchViewModel newInstance(ApiClient api, Session session,
      DictionaryStore dictionaries, PatentSnapshotCache snapshots) {
    return new PatentSearchViewModel(api, session, dictionaries, snapshots);
  }
}
