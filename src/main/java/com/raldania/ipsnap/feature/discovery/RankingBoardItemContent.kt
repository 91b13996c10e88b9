/*
 * Renders the ranking row at one lazy-list index. It passes RankRow the board, the entry, a unit
 * label and a destination action built from the three navigation callbacks.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldania.ipsnap.generated.model.DiscoveryRankingsResponse
import com.raldania.ipsnap.generated.model.RankingEntry

private class RankingBoardItemContent(
    private val items: List<RankingEntry>,
    private val board: RankingBoard,
    private val response: DiscoveryRankingsResponse?,
    private val onOpenEnterprise: (String) -> Unit,
    private val onOpenNode: (String, String, String) -> Unit,
    private val onLocateGeo: (String, String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // A missing response, meta or unit becomes an empty unit string rather than null.
        RankRow(
            board, entry, response?.meta?.unit.orEmpty(),
            destinationAction(board, entry, onOpenEnterprise, onOpenNode, onLocateGeo),
        )
    }
}
