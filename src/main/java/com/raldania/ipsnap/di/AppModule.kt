/*
 * Provides the app-wide singletons for networking, auth, caching and stores through Hilt. Two
 * OkHttp clients are built: a bare one that only GoTrueAuth uses, and an app client that wraps
 * every request in AuthInterceptor and then ErrorMappingInterceptor. The app client and the shared
 * Json feed Retrofit, which backs ApiClient. Session, DictionaryStore and NotificationsStore are
 * layered on ApiClient. Because each provider is @Singleton, every consumer shares one instance of
 * each object.
 */
package com.raldania.ipsnap.di

import android.content.Context
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.AuthFailureRelay
import com.raldania.ipsnap.core.ServerSetting
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.core.SnapshotCache
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.AuthInterceptor
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.data.ErrorMappingInterceptor
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.feature.notifications.NotificationsStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Media type the kotlinx converter uses when it writes and reads request and response bodies.
     */
    private val jsonMedia: MediaType = "application/json".toMediaType()

    /**
     * ignoreUnknownKeys lets the server add fields without breaking decoding. explicitNulls =
     * false leaves null properties out when encoding and reads absent nullable fields as null.
     */
    @Provides @Singleton
    fun provideJson(): Json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }

    // bare client for auth calls (no app interceptors)
    @Provides @Singleton @Named("authHttp")
    fun provideAuthHttp(): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * GoTrueAuth must take the interceptor-free client, because the app client depends on
     * GoTrueAuth; injecting appHttp here would form a dependency cycle that Dagger rejects.
     */
    @Provides @Singleton
    fun provideGoTrueAuth(@ApplicationContext context: Context, @Named("authHttp") authHttp: OkHttpClient): GoTrueAuth =
        GoTrueAuth(context, authHttp)

    @Provides @Singleton
    fun provideAuthFailureRelay(): AuthFailureRelay = AuthFailureRelay()

    // app client: auth interceptor first, then error mapping
    @Provides @Singleton @Named("appHttp")
    fun provideAppHttp(auth: GoTrueAuth, relay: AuthFailureRelay): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor { auth })
        .addInterceptor(ErrorMappingInterceptor(relay))
        .build()

    /**
     * ServerSetting.url receives the fallback address. Retrofit's baseUrl throws if the resulting
     * URL does not end in "/", and relative endpoint paths resolve beneath it.
     */
    @Provides @Singleton
    fun provideRetrofit(@Named("appHttp") appHttp: OkHttpClient, json: Json): Retrofit =
        Retrofit.Builder()
            .baseUrl(ServerSetting.url("https://api.backend.example/functions/v1/"))
            .client(appHttp)
            .addConverterFactory(json.asConverterFactory(jsonMedia))
            .build()

    @Provides @Singleton
    fun provideApiClient(retrofit: Retrofit): ApiClient = ApiClient(retrofit)

    @Provides @Singleton
    fun provideSnapshotCache(@ApplicationContext context: Context): SnapshotCache = SnapshotCache(context)

    /**
     * NotificationsStore below depends on this same Session instance.
     */
    @Provides @Singleton
    fun provideSession(api: ApiClient, auth: GoTrueAuth, cache: SnapshotCache): Session = Session(api, auth, cache)

    @Provides @Singleton
    fun provideDictionaryStore(api: ApiClient): DictionaryStore = DictionaryStore(api)

    @Provides @Singleton
    fun provideAppPrefs(@ApplicationContext context: Context): AppPrefs = AppPrefs(context)

    @Provides @Singleton
    fun provideNotificationsStore(api: ApiClient, session: Session): NotificationsStore = NotificationsStore(api, session)
}
