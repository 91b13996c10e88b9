/*
 * Produces SnapshotCache for Dagger: get resolves a Context and passes it to
 * AppModule.provideSnapshotCache, whose result is null-checked before it is returned.
 */
package com.raldania.ipsnap.di;

import android.content.Context;

import com.raldania.ipsnap.core.SnapshotCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideSnapshotCacheFactory implements Factory<SnapshotCache> {
  // Held as a provider so the Context is only fetched when a cache is built.
  private final Provider<Context> contextProvider;

  private AppModule_ProvideSnapshotCacheFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SnapshotCache get() {
    return provideSnapshotCache(contextProvider.get());
  }

  public static AppModule_ProvideSnapshotCacheFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSnapshotCacheFactory(contextProvider);
  }

  public static SnapshotCache provideSnapshotCache(Context context) {
    // Throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSnapshotCache(context));
  }
}
