package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.generated.model.ValuationIndicators
import java.util.Locale

private val gradeBarColors = listOf(
    Color(0xFFD1D1D6), Color(0xFFD6C8F4), Color(0xFFADCFF7), Color(0xFFF3C09A),
)

@Composable
private fun GradeBar() {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each color becomes one equal-weight segment with 2dp gaps, so list order fixes the
        // left-to-right order.
        gradeBarColors.forEach { color ->
            Box(
                Modifier
                    .weight(1f)
                    .height(4.dp)
                    .background(color),
            )
        }
    }
}

@Composable
private fun HighValueBlock(indicators: ValuationIndicators) {
    EvalBlock {
        EvalBlockHeader("高价值专利要素")
        // A null maintainedYears shows "--" instead of a number.
        val maintainedStr = indicators.maintainedYears?.let {
            trimmedDecimal(it)
        } ?: "--"

        // An empty emergingIndustries list joins to an empty string, not "--", unlike the null
        // maintained years.
        GridMetricRows(
            listOf(
                "战略新兴产业" to indicators.emergingIndustries.joinToString("; "),
                "海外同族（个）" to cnt(indicators.foreignFamilyCount),
                "维持年限" to maintainedStr,
                "质押融资（次）" to cnt(indicators.pledgeCount),
                "获奖次数" to cnt(indicators.awardCount),
            ),
        )
    }
}

@Composable
private fun DimensionBlock(ui: ValuationIndicatorUi, indicators: ValuationIndicators) {
    EvalBlock {
        EvalBlockHeader(
            ui.title,
            {
                // Only rated dimensions show a score chip
                if (ui.score > 0.0) {
                    // Locale.ROOT keeps a dot as the decimal separator on every device locale, so
                    // 3.14 always renders as "3.1 分".
                    val chipText = String.format(Locale.ROOT, "%.1f 分", ui.score)
                    ScoreChip(chipText)
                }
            },
        )
        GridMetricRows(dimensionItems(indicators, ui.dim))
    }
}

@Composable
private fun LockedIndicatorBlocks(dims: List<ValuationIndicatorUi>, tier: String, onUpgrade: () -> Unit) {
    MemberVeilBox(tier, onUpgrade) { locked ->
        lockedIndicatorBlocksContent(dims, locked)
    }
}
