/*
 * Fetches ranking boards from the API on demand and caches each response by its target key in
 * Compose-observable state. Callers invoke load(), then read results from pages and the last
 * failed target from failedBoard.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.DiscoveryRankingsResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@HiltViewModel
class RankingBoardViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {
    val pages: SnapshotStateMap<String, DiscoveryRankingsResponse> = mutableStateMapOf()
    var failedBoard by mutableStateOf<String?>(null)
        private set

    fun load(target: String, force: Boolean = false) {
        // Returns early when the target is already cached, unless force requests a refetch.
        if (!force && pages.containsKey(target)) return
        failedBoard = null
        viewModelScope.launch {
            // runCatching also catches CancellationException, so the failure handler rethrows it
            // and a cancelled request is never recorded as a failed board.
            runCatching { api.rankings(target, pageSize = FULL_BOARD) }
                .onSuccess { pages[target] = it }
                .onFailure { cause ->
                    if (cause is CancellationException) throw cause
                    // Only one target is remembered, and a later failure overwrites it.
                    failedBoard = target
                }
        }
    }

    private companion object {
        const val FULL_BOARD = 50
    }
}
