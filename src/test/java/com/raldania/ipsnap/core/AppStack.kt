package com.raldania.ipsnap.core

import android.content.Context
import com.raldania.ipsnap.di.AppModule

/** The app's auth, API client and session, built through AppModule's own provide functions. */
class AppStack(context: Context, relay: AuthFailureRelay = AuthFailureRelay()) {
    val auth = AppModule.provideGoTrueAuth(context, AppModule.provideAuthHttp())
    val api = AppModule.provideApiClient(
        AppModule.provideRetrofit(AppModule.provideAppHttp(auth, relay), AppModule.provideJson()),
    )
    val session = AppModule.provideSession(api, auth, AppModule.provideSnapshotCache(context))
}
