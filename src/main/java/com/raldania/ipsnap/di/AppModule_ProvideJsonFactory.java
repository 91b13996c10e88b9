/*
 * Dagger factory for the Json instance from AppModule.provideJson. It has no dependencies, so
 * create() returns one shared factory held in a nested holder class.
 */
package com.raldania.ipsnap.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideJsonFactory implements Factory<Json> {
  @Override
  public Json get() {
    return provideJson();
  }

  public static AppModule_ProvideJsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Json provideJson() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideJson());
  }

  // The holder class is initialised, and the instance created, on the first create() call, which
  // JVM class-loading rules make thread-safe.
  private static final class InstanceHolder {
    static final AppModule_ProvideJsonFactory INSTANCE = new AppModule_ProvideJsonFactory();
  }
}
