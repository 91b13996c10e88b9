package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DeltaTone
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Header and data rows are separate Rows, so the columns line up only because both use these same
 * fixed widths.
 */
private val METRIC_COL_WIDTH = 92.dp
private val VALUE_COL_WIDTH = 84.dp

// 段 B：硬指标对比。横向可滚动表格：第一列指标名 + 每个机构 1 列，
// 表头与数据行之间用 0.5dp hairline 分隔，hairline 与表格内容同宽。
@Composable
private fun HardTableSection(outcome: BenchmarkOutcome, colorOf: (String) -> Color) {
    val colors = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        // 表头
        Text(
            text = "硬指标对峙",
            style = MaterialTheme.typography.titleSmall,
            color = colors.ink,
            fontWeight = FontWeight.Bold,
        )
        // 表格总宽 = 指标列 + 每个机构一列（含列间距）
        val tableWidth =
            METRIC_COL_WIDTH + (VALUE_COL_WIDTH + DsSpace.block) * outcome.items.size
        // Horizontal scroll gives the content no bounded width, so every column uses a fixed width
        // and the hairline gets an explicit width instead of filling.
        Column(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "指标",
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.ink3,
                    modifier = Modifier.width(METRIC_COL_WIDTH),
                )
                outcome.items.forEach { item ->
                    Row(
                        modifier = Modifier.width(VALUE_COL_WIDTH),
                        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .clip(CircleShape)
                                .background(colorOf(item.orgname)),
                        )
                        Text(
                            text = item.orgname,
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.ink,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
            Box(
                modifier = Modifier
                    .width(tableWidth)
                    .height(0.5.dp)
                    .background(colors.line),
            )
            // 段 B 行
            outcome.hardRows.forEach { row ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = row.label,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.ink,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.width(METRIC_COL_WIDTH),
                    )
                    // Cells are placed by position, so each row's cells must match outcome.items
                    // in count and order, or values fall under the wrong org.
                    row.cells.forEach { cell ->
                        val tone = when {
                            cell.isBest -> DeltaTone.POSITIVE.color
                            cell.isWorst -> DeltaTone.NEGATIVE.color
                            cell.value == null -> colors.ink3
                            else -> colors.ink
                        }
                        Text(
                            text = cell.text ?: "无数据",
                            style = DsText.numberSmall,
                            color = tone,
                            fontWeight = if (cell.isBest || cell.isWorst) FontWeight.SemiBold else FontWeight.Medium,
                            textAlign = TextAlign.End,
                            modifier = Modifier.width(VALUE_COL_WIDTH),
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
