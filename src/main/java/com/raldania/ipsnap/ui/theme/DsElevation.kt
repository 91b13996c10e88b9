package com.raldania.ipsnap.ui.theme

import androidx.compose.ui.unit.dp

/**
 * 陰影 token -- 卡片陰影的半徑、Y 偏移與濃度。
 */
object DsElevation {
    val cardBlur = 12.dp       // 卡片陰影半徑
    val cardOffsetY = 6.dp     // 卡片陰影 Y 偏移
    /**
     * Shadow opacity as a 0-1 fraction; 0.08 keeps card shadows faint.
     */
    const val CARD_ALPHA = 0.08f  // 卡片陰影濃度
}
