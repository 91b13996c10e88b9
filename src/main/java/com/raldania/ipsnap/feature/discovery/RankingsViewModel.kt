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
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Loads all ranking boards at once (parallel). A board that fails degrades to an
 * inline card error instead of blanking the whole screen.
 */
internal class RankingsViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    /** Per-board load result. Keyed by [RankingBoard.code] in [cards]. */
    sealed interface Card {
        data object Loading : Card
        data class Ready(val page: DiscoveryRankingsResponse) : Card
        data object Failed : Card
    }

    private var loaded = false
    private var loadJob: Job? = null
    val cards: SnapshotStateMap<String, Card> = mutableStateMapOf()

    /** True once every board has settled and all of them failed. */
    var allFailed by mutableStateOf(false)
        private set

    fun load(force: Boolean = false) {
        if (loaded && !force) return
        // Set before the requests start, so later calls without force do nothing, even mid-load or
        // after every board failed.
        loaded = true
        // A forced reload turns Ready boards back to Loading too.
        RankingBoard.entries.forEach { cards[it.code] = Card.Loading }
        allFailed = false
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val results = RankingBoard.entries
                .map { board ->
                    async {
                        // Cancellation is propagated rather than turned into a failed card.
                        board to runCatching { api.rankings(board.code, pageSize = 10) }
                            .onFailure { if (it is CancellationException) throw it }
                    }
                }
                .awaitAll()
            // Cards are written only after every request settles, so one slow board keeps all
            // cards in Loading until it finishes.
            results.forEach { (board, result) ->
                cards[board.code] = result.fold(
                    onSuccess = { Card.Ready(it) },
                    onFailure = { Card.Failed },
                )
            }
            // Set after the cards, so the all-failed state never shows beside Loading cards; with
            // no boards, all() returns true.
            allFailed = results.all { it.second.isFailure }
        }
    }
}
