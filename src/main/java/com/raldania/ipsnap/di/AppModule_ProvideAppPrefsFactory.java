/*
 * Produces AppPrefs for Dagger: each get call pulls a Context from its provider and hands it to
 * AppModule.provideAppPrefs, whose result is checked for null.
 */
package com.raldania.ipsnap.di;

import android.content.Context;

import com.raldania.ipsnap.core.AppPrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideAppPrefsFactory implements Factory<AppPrefs> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideAppPrefsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppPrefs get() {
    return provideAppPrefs(contextProvider.get());
  }

  // Unlike the argument-free factories, a new factory is made per create call because it holds a
  // provider.
  public static AppModule_ProvideAppPrefsFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideAppPrefsFactory(contextProvider);
  }

  public static AppPrefs provideAppPrefs(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppPrefs(context));
  }
}
