/*
 * Maps a page index to the key that its section yields from the given key function.
 */
package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.data.DeepSection

internal class RelatedTabItemKeys(
    private val key: (DeepSection) -> Any?,
    private val items: List<DeepSection>
) : (Int) -> Any? {
    override fun invoke(page: Int): Any? = key(items[page])
}
