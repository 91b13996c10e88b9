/*
 * Turns a per-item key lambda into a function that takes an index into a fixed list.
 */
package com.raldania.ipsnap.feature.watch

import com.raldania.ipsnap.data.WatchRosterItem

class RivalListKeyFunction(
    private val key: (WatchRosterItem) -> Any?,
    private val items: List<WatchRosterItem>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}
