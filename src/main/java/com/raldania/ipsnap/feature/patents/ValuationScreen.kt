package com.raldania.ipsnap.feature.patents

import androidx.compose.ui.graphics.Color
import com.raldania.ipsnap.data.PatentValuationDto
import com.raldania.ipsnap.generated.model.ScoreDistribution
import com.raldania.ipsnap.generated.model.ValuationDimension
import kotlin.math.roundToInt

// --- 评级刻度颜色 ---
private val gradeBarColors = listOf(
    Color(0xFFD1D1D6),
    Color(0xFFD6C8F4),
    Color(0xFFADCFF7),
    Color(0xFFF3C09A),
)

// 占位评估数据
private val placeholderValuation = PatentValuationDto(
    "CN202410000000.0",
    null,
    null,
    "一种高能量密度固态电池负极材料及其制备方法",
    null,
    null,
    "A",
    88.88,
    126_795_000.0,
    0.9999,
    null,
    ScoreDistribution(
        listOf(3.0, 12.0, 40.0, 86.0, 120.0, 92.0, 45.0, 14.0, 4.0),
        listOf("10", "20", "30", "40", "50", "60", "70", "80", "90"),
    ),
    emptyList(),
    null,
    "success",
)

/**
 * One row per dimension and none for OTHER, so scoreOf reads 90.0, 85.0 and 80.0 from this list.
 */
private val placeholderIndicators = listOf(
    ValuationIndicatorUi("技术价值", 90.0, ValuationDim.TECHNICAL),
    ValuationIndicatorUi("经济价值", 85.0, ValuationDim.ECONOMIC),
    ValuationIndicatorUi("法律价值", 80.0, ValuationDim.LEGAL),
)

// --- map API model -> UI rows ---
// The axis value is rounded to pick the dimension: 1 technical, 2 legal, 3 economic.
private fun ValuationDimension.toUi(): ValuationIndicatorUi = ValuationIndicatorUi(
    title,
    score,
    when (axis?.roundToInt()) {
        // A null axis, or one rounding outside 1..3 (3.6 rounds to 4), falls through to OTHER. A
        // NaN axis makes roundToInt throw.
        1 -> ValuationDim.TECHNICAL
        // Axis 2 is LEGAL and 3 is ECONOMIC, the reverse of the placeholder row order.
        2 -> ValuationDim.LEGAL
        3 -> ValuationDim.ECONOMIC
        else -> ValuationDim.OTHER
    },
)

// --- helpers ---
private fun List<ValuationIndicatorUi>.scoreOf(dim: ValuationDim): Double =
    firstOrNull { it.dim == dim }?.score ?: 0.0
