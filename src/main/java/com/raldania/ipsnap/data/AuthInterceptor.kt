package com.raldania.ipsnap.data

import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks for JSON on every request and, when the current token from
 * [tokenProvider] is non-empty, adds `Authorization: Bearer <token>`.
 */
class AuthInterceptor(
    private val tokenProvider: () -> GoTrueAuth,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // OkHttp interceptors are synchronous while the token lookup suspends,
        // so block until the token is available.
        val token = runBlocking { tokenProvider().currentToken() }
        // header() replaces, not appends, any existing accept value.
        val request = chain.request().newBuilder()
            .header("accept", "application/json")
        // An empty token sends the request without adding authorization; any authorization header
        // the caller set stays.
        if (token.isNotEmpty()) request.header("authorization", "Bearer $token")
        return chain.proceed(request.build())
    }
}
