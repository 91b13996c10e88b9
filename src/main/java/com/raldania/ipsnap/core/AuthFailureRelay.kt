package com.raldania.ipsnap.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Carries a 401 seen on an OkHttp thread to the handler [install]ed by MainActivity
 * (`session.handleUnauthorized()`). The handler runs on the relay's own scope, so [fire] returns
 * at once and OkHttp never waits.
 */
class AuthFailureRelay {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Volatile private var handler: (suspend () -> Unit)? = null

    fun install(handler: suspend () -> Unit) {
        this.handler = handler
    }

    /** Before [install] a 401 is dropped; a failing handler is ignored. */
    fun fire() {
        val h = handler ?: return
        scope.launch { runCatching { h() } }
    }
}
