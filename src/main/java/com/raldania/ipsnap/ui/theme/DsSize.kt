package com.raldania.ipsnap.ui.theme

import androidx.compose.ui.unit.dp

/**
 * 尺寸 token(非字型、非間距、非顏色)
 */
object DsSize {
    val tabIcon = 28.dp           // 非 AI Tab 圖示
    val aiTab = 68.dp             // AI 金鈕直徑
    val aiTabIcon = 26.dp         // AI 圖示
    val aiTabCradleGap = 5.dp     // 鈕與半圓碗間留白
    val aiTabProtrude = 10.dp     // AI 中心凸出量
    val aiTabCradleEase = 8.dp    // 尖峰兩側漸抬深度
    val settingsRowIcon = 26.dp   // 設定列 icon 框尺寸
    val iconTile = settingsRowIcon // 列首 icon/序號框
    val barFade = 36.dp           // 長條區底留白

    /**
     * 68 / 2 + 5 = 39dp.
     */
    val aiTabCradle = aiTab / 2f + aiTabCradleGap   // 嵌入深度 = 半徑 + 間隙
    val aiTabCenter = aiTabCradle                   // 圓心深度 = 嵌入深度
    /**
     * Resolves to 39 - 34 + 10 = 15dp, which is gap plus protrusion.
     */
    val aiTabRise = aiTabCenter - aiTab / 2f + aiTabProtrude
    val aiTabLift = 0.dp

    // 動作列
    val searchField = 46.dp       // 搜尋框高
    val buttonPrimary = 56.dp     // 主鈕高
    val buttonSecondary = 40.dp   // 次要鈕高
    val skeletonFill = 900.dp     // 骨架填滿高度
}
