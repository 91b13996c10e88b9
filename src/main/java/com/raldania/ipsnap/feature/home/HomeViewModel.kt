package com.raldania.ipsnap.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Presentation-only wrapper over [HomeStore]. Its [uiState] is the store's own
 * state; it carries only the surface's transient UI: the pull-to-refresh indicator.
 */
class HomeViewModel @Inject constructor(
    private val store: HomeStore,
) : ViewModel() {
    /**
     * Exposes the store's flow directly, so section state lives only in the store.
     */
    val uiState: StateFlow<HomeStore.UiState> = store.uiState

    /**
     * Only refresh writes this; the UI reads it through refreshing.
     */
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    /** Prime every section. */
    fun load(isLoggedIn: Boolean): Job = viewModelScope.launch { store.load(isLoggedIn) }

    /**
     * Load News the first time it is needed (idempotent — a no-op once loaded;
     * use [reloadNews] to force a fresh load).
     */
    fun ensureNews(): Job = viewModelScope.launch {
        // Once the store marks News loaded this does nothing; reloadNews skips the check.
        if (!store.uiState.value.news.loaded) store.loadNews()
    }

    /** Force a News reload. */
    fun reloadNews(): Job = viewModelScope.launch { store.loadNews() }

    /** Refresh in the background only if the store is stale. */
    fun refreshIfStale(isLoggedIn: Boolean): Job = viewModelScope.launch { store.refreshIfStale(isLoggedIn) }

    /** Pull-to-refresh: revalidate every surface. */
    fun refresh(isLoggedIn: Boolean): Job = viewModelScope.launch {
        // Set before the store call so the indicator covers the whole revalidation; it stays on
        // for the refresh time plus 400 ms, e.g. about 500 ms for a 100 ms refresh.
        _refreshing.value = true
        store.refresh(isLoggedIn)
        // Floor the indicator so a fast refresh still reads as a pull.
        delay(400)
        _refreshing.value = false
    }
}
