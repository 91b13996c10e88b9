/*
 * Produces GoTrueAuth for Dagger from a Context and an OkHttpClient, both resolved from providers
 * on each get call and passed to AppModule.provideGoTrueAuth. The factory itself holds only the
 * two providers and keeps no built instance.
 */
package com.raldania.ipsnap.di;

import android.content.Context;

import com.raldania.ipsnap.data.GoTrueAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
  "unchecked",
  "deprecation"
})
public final class AppModule_ProvideGoTrueAuthFactory implements Factory<GoTrueAuth> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> authHttpProvider;

  private AppModule_ProvideGoTrueAuthFactory(Provider<Context> contextProvider,
      Provider<OkHttpClient> authHttpProvider) {
    this.contextProvider = contextProvider;
    this.authHttpProvider = authHttpProvider;
  }

  @Override
  public GoTrueAuth get() {
    // Context is resolved before the HTTP client, matching provideGoTrueAuth's parameter order.
    return provideGoTrueAuth(contextProvider.get(), authHttpProvider.get());
  }

  public static AppModule_ProvideGoTrueAuthFactory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> authHttpProvider) {
    return new AppModule_ProvideGoTrueAuthFactory(contextProvider, authHttpProvider);
  }

  public static GoTrueAuth provideGoTrueAuth(Context context, OkHttpClient authHttp) {
    // The module's result must be non-null or this call throws.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGoTrueAuth(context, authHttp));
  }
}
