/*
 * Turns a list index into an item key by applying key to the hit there; index must be in range.
 */
package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.generated.model.NoveltyHit

class NoveltyCheckScreenItemKey(
    private val key: (NoveltyHit) -> Any,
    private val items: List<NoveltyHit>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
