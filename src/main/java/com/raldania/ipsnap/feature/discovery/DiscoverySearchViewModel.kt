/*
 * Keeps a search query and its matching TaxIndexStore groups in one observable state. load fills
 * the index and sets indexFailed from it, and onQuery searches again on each query change.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DiscoverySearchViewModel @Inject constructor(
    private val index: TaxIndexStore,
) : ViewModel() {

    data class State(
        val query: String = "",
        val groups: List<TaxSearchGroup> = emptyList(),
        val indexFailed: Boolean = false,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /** Loads the index, then refreshes the groups for the current query and the failure flag. */
    fun load() {
        viewModelScope.launch {
            index.load()
            // Reads the query inside update, so text typed while the index was loading is searched
            // again once loading finishes.
            _state.update { it.copy(groups = index.search(it.query), indexFailed = index.failed) }
        }
    }

    /**
     * Runs the search on the caller's thread.
     */
    fun onQuery(q: String) = _state.update {
        it.copy(query = q, groups = index.search(q))
    }
}
