/*
 * Lazy-list item content that draws a placeholder row whatever the list value is.
 */
package com.raldania.ipsnap.feature.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Placeholder row shown for each skeleton item. */
private class LazyItemsSkeletonContent(
    private val items: List<Int>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The value is discarded, but an index outside items throws IndexOutOfBoundsException
        // before the placeholder is drawn.
        items[index]
        NotificationRowSkeleton()
    }
}
