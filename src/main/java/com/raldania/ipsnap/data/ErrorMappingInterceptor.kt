package com.raldania.ipsnap.data

import com.raldania.ipsnap.core.AuthFailureRelay
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fires [onUnauthorized] whenever a response comes back with HTTP 401.
 * The response itself is passed on unchanged.
 */
class ErrorMappingInterceptor(
    private val onUnauthorized: AuthFailureRelay? = null,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 401) {
            // Fires once per 401 response, so several failing calls fire it repeatedly; a null
            // relay does nothing.
            onUnauthorized?.fire()
        }
        return response
    }
}
