/*
 * Turns a per-item content-type lambda into a function that takes an index into a fixed list.
 */
package com.raldania.ipsnap.feature.watch

import com.raldania.ipsnap.data.WatchRosterItem

class RivalListContentTypeFunction(
    private val contentType: (WatchRosterItem) -> Any?,
    private val items: List<WatchRosterItem>,
) : (Int) -> Any? {
    /**
     * An idx outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
