/*
 * Turns a list index into a content type by applying contentType to the hit at that index.
 */
package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.generated.model.NoveltyHit

class NoveltyCheckScreenItemContentType(
    private val contentType: (NoveltyHit) -> Any?,
    private val items: List<NoveltyHit>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
