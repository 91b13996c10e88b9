/*
 * Turns a per-section content-type function into a lookup by page index over a fixed section list.
 */
package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.data.DeepSection

internal class RelatedTabItemContentTypes(
    private val contentType: (DeepSection) -> Any?,
    private val items: List<DeepSection>
) : (Int) -> Any? {
    /**
     * A page outside the list's range throws from the list lookup.
     */
    override fun invoke(page: Int): Any? = contentType(items[page])
}
