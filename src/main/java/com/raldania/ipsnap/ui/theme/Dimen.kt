package com.raldania.ipsnap.ui.theme

import androidx.compose.ui.unit.Dp
import kotlin.math.ceil

/** Skeleton row indices filling [DsSize.skeletonFill] of height at [rowHeight]; at least two rows. */
fun skeletonRows(rowHeight: Dp): IntRange = 0 until
    /**
     * Dp over Dp is a plain ratio: 300dp over 56dp gives 6 rows.
     */
    maxOf(2, ceil(DsSize.skeletonFill / rowHeight).toInt())
