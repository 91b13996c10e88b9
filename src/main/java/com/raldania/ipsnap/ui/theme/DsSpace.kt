/*
 * Defines a spacing scale of eight dp steps, from 2 to 32, plus alias names that each resolve to
 * one of those steps.
 */
package com.raldania.ipsnap.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp

/** Spacing scale. */
object DsSpace {
    val hair = 2.dp
    val tight = 4.dp
    val snug = 6.dp
    val row = 8.dp
    val block = 12.dp
    val margin = 16.dp
    val section = 24.dp
    val page = 32.dp

    // 畫面沿用的別名,各自指向上面同值的一階
    val nano = hair
    val small = tight
    val space2 = tight
    /**
     * Five aliases share row (8dp), so changing row also changes sm, gap, related, iconTextGap and
     * topSurface.
     */
    val sm = row
    val gap = row
    val related = row
    val iconTextGap = row
    val topSurface = row
    val cardPadding = block
    val cardY = block
    val group = block
    val cardX = margin
    val xl = page

    /** Screen-edge gutter: horizontal padding of [margin] on both sides. */
    val pageHorizontal = PaddingValues(horizontal = margin)
}
