/*
 * Adapts a per-entry content-type function to an index lookup; an out-of-range index throws.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.generated.model.RankingEntry

private class RankingBoardContentTypeLookup(
    private val contentType: (RankingEntry) -> Any?,
    private val items: List<RankingEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
