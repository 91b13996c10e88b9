/*
 * Turns a per-entry key function into an index-based key lookup over the list.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.generated.model.RankingEntry

private class RankingBoardKeyLookup(
    private val key: (RankingEntry) -> Any,
    private val items: List<RankingEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
