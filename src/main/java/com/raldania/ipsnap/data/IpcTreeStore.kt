package com.raldania.ipsnap.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fetches the IPC tree from the backend, caches it, and exposes it as a StateFlow.
 */
class IpcTreeStore(private val api: ApiClient) {

    data class State(
        val tree: IpcTree = IpcTree(),
        val loading: Boolean = false,
        val failed: Boolean = false,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()
    private val mutex = Mutex()

    /** Loads the tree if not already cached (or always when [force] is set).
     *  A failed load keeps the current tree and sets failed=true. */
    suspend fun load(force: Boolean = false) {
        /**
         * An empty sections list counts as not cached, so an empty response is fetched again on
         * every call.
         */
        if (!force && _state.value.tree.sections.isNotEmpty()) return
        mutex.withLock {
            // Checked again under the lock so callers queued behind a load return instead of
            // fetching a second time.
            if (!force && _state.value.tree.sections.isNotEmpty()) return
            _state.value = _state.value.copy(loading = true)
            val r = runCatching { api.ipcTree() }.getOrNull()
            _state.value = if (r == null) {
                // A new State also resets loading to false.
                State(tree = _state.value.tree, failed = true)
            } else {
                State(tree = IpcTree(r.sections, r.classes, r.subclasses))
            }
        }
    }
}
