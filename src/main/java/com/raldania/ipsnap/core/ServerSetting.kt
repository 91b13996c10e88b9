package com.raldania.ipsnap.core

/**
 * Where the app's servers are. Every URL the code names goes through [url]: it stays as written
 * unless the Java system property `ipsnap.server` (e.g. `http://127.0.0.1:8080`) is set, which
 * sends every server to that one origin, keeping the path.
 */
object ServerSetting {
    fun url(url: String): String {
        val origin = System.getProperty("ipsnap.server")?.trimEnd('/') ?: return url
        return origin + url.substringAfter("://").dropWhile { it != '/' }
    }
}
