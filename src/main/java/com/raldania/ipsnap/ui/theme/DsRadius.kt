package com.raldania.ipsnap.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** 圓角 token */
object DsRadius {
    val tag = 8.dp
    val icon = 12.dp        // 圖示圓角
    val field = 12.dp       // 搜尋框/表單欄位圓角
    val card = 12.dp
    val sheet = 28.dp       // 底部 sheet 上緣
    /**
     * Plain Int percent, not dp; 50% of height gives fully round ends.
     */
    val pill = 50           // %

    val small = tag         // 小圖示鈕
    val metric = tag        // 指標/篩選列
    /** 直接給 clip/shape 用的形狀 */
    val sm = RoundedCornerShape(tag)
    val chip = RoundedCornerShape(pill)
}
