package com.raldania.ipsnap.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 骨架屏 token -- 圓角、線高,顏色讀自目前主題的 colors.skeleton。
 */
object DsSkeleton {
    val corner: Dp = 4.dp
    /**
     * Placeholder line height; 4dp corners stay under half, keeping lines rectangular.
     */
    val lineHeight: Dp = 14.dp
    /** 骨架屏背景色 = 目前主題的 skeleton 色。 */
    val color: Color @Composable get() = DsTheme.colors.skeleton
}
