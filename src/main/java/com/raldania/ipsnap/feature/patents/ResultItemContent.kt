package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.raldania.ipsnap.core.PatentSnapshotCache
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.PatentSummary

/**
 * Per-row `itemContent` for the results list: shows a [ResultCard] for the row's
 * [PatentSummary], with its watched state and remembered open and watch-toggle actions
 * (see [OpenPatentAction], [ItemToggleWatchAction]).
 */
internal class ResultItemContent(
    private val items: List<PatentSummary>,
    private val dict: DictionaryStore,
    private val uiState: PatentSearchViewModel.State,
    private val snapshots: PatentSnapshotCache,
    private val onOpen: (pid: String) -> Unit,
    private val onToggleWatch: (PatentSummary) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(rowIndex: Int) {
        // rowIndex must be within items, or this throws.
        val summary = items[rowIndex]
        // This reads the fixed uiState value held by this instance, so a changed watched set needs
        // a new ResultItemContent.
        val watched = summary.pid in uiState.watched
        // Keyed on the row's own inputs, so the actions are only recreated when those change.
        val openPatent: () -> Unit = remember(snapshots, summary, onOpen) { OpenPatentAction(snapshots, summary, onOpen) }
        // The watched state is passed to ResultCard separately. Toggling it leaves both remembered
        // actions in place, because neither is keyed on it.
        val toggleWatch: () -> Unit = remember(onToggleWatch, summary) { ItemToggleWatchAction(onToggleWatch, summary) }
        ResultCard(
            summary = summary,
            dict = dict,
            watched = watched,
            onOpen = openPatent,
            onToggleWatch = toggleWatch,
        )
    }
}
