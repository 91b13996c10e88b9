/*
 * Renders a fixed membership comparison table from a hard-coded catalogue: a header row, then each
 * section's subhead followed by its data rows, with hairlines between rows. The selected tier
 * string is mapped once to a column index. That index is passed to the header and to every data
 * row, so the same column is highlighted all the way down. Cells line up with the header by
 * position: index 0 is the label column that takes the remaining width, and indexes 1 to 3 are
 * fixed-width value columns. Each value cell is drawn as a check icon, a cross icon or plain text,
 * depending on its string.
 */
package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Column order sets the indexes used everywhere: 0 is the label column, and 1 to 3 are the values
 * that columnIndexFor returns for "free", "vip" and "svip".
 */
private val HEADER = listOf("功能", "非会员", "VIP", "SVIP")

/**
 * DataRow draws one fixed-width box for each cell after the first, so the value columns line up
 * with the header only when a row has as many cells as HEADER.
 */
private data class PerkRow(val cells: List<String>)
private data class PerkSection(val title: String, val rows: List<PerkRow>)

/**
 * Only cells exactly equal to "✓" or "×" become icons in CellContent; every other string,
 * including prices and quotas, is shown as text.
 */
private val SECTIONS = listOf(
    PerkSection(
        "数据查询",
        listOf(
            PerkRow(listOf("专利查询", "3次/天", "无限制", "无限制")),
            PerkRow(listOf("查询结果", "前10条", "无限制", "无限制")),
            PerkRow(listOf("专利详情", "✓", "✓", "✓")),
            PerkRow(listOf("专利深度信息", "×", "✓", "✓")),
            PerkRow(listOf("高级筛选", "×", "✓", "✓")),
            PerkRow(listOf("查询结果导出", "×", "100条/次", "100条/次")),
        )
    ),
    PerkSection(
        "分析报告",
        listOf(
            PerkRow(listOf("专利评估分值", "✓", "✓", "✓")),
            PerkRow(listOf("专利评估预览", "×", "✓", "✓")),
            PerkRow(listOf("科创评估分值", "✓", "✓", "✓")),
            PerkRow(listOf("科创评估预览", "×", "✓", "✓")),
            PerkRow(listOf("完整专利评估报告", "¥299", "¥299", "¥199")),
            PerkRow(listOf("完整科创评估报告", "¥399", "¥399", "¥299")),
        )
    ),
    PerkSection(
        "特色能力",
        listOf(
            PerkRow(listOf("AI 智能体", "3次/天", "10次/天", "无限制")),
            PerkRow(listOf("我的专利", "×", "2件", "100件")),
            PerkRow(listOf("专利盯防", "×", "2件", "100件")),
            PerkRow(listOf("主体盯防", "×", "1家", "10家")),
            PerkRow(listOf("行业盯防", "×", "1家", "10家")),
            PerkRow(listOf("数据源切换", "中国", "全球", "全球")),
            PerkRow(listOf("技术领域检索", "×", "✓", "✓")),
            PerkRow(listOf("数据大屏", "×", "✓", "✓")),
        )
    ),
)

/** 三档值列宽；标签列 weight(1f)。 */
private val VALUE_WIDTH = 70.dp
/**
 * This is a minimum only, so a label or value that wraps to its two-line limit can make the row
 * taller.
 */
private val ROW_MIN_HEIGHT = 44.dp
private val HEADER_HEIGHT = 40.dp

/** 会员权益横向对比表：首行为表头，当前档表头带高亮底；✓/× 用图标显示。 */
@Composable
fun PrivilegeCompareTable(
    selectedTier: String?,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    // A null or unknown tier gives -1, which matches no column index, so no column is highlighted.
    val selected = columnIndexFor(selectedTier)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
    ) {
        HeaderRow(selected)
        SECTIONS.forEachIndexed { si, section ->
            GroupSubhead(section.title, first = si == 0)
            // A hairline goes before every row except the table's very first one. For example,
            // section 0 row 0 gets no line, but section 1 row 0 gets one between its subhead and
            // the row.
            section.rows.forEachIndexed { ri, row ->
                if (ri > 0 || si > 0) HairLine()
                DataRow(row, selected)
            }
        }
    }
}

/**
 * Matching is exact and case-sensitive: "VIP" falls to the else branch and returns -1.
 */
private fun columnIndexFor(tier: String?): Int = when (tier) {
    "free" -> 1
    "vip" -> 2
    "svip" -> 3
    else -> -1
}

@Composable
private fun HeaderRow(selected: Int) {
    val colors = DsTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(HEADER_HEIGHT),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            HEADER[0],
            modifier = Modifier
                .weight(1f)
                .padding(start = DsSpace.margin, end = DsSpace.row),
            style = MaterialTheme.typography.bodySmall,
            color = colors.ink,
            fontWeight = FontWeight.SemiBold,
        )
        // Starts at 1 because index 0 is already drawn as the weighted label text above.
        for (ci in 1 until HEADER.size) {
            val on = ci == selected
            Box(
                modifier = Modifier.width(VALUE_WIDTH),
                contentAlignment = Alignment.Center,
            ) {
                // The pill is 8dp narrower than its 70dp slot, leaving 4dp on each side.
                // RoundedCornerShape(50) is a percentage, which gives fully rounded ends.
                // Unselected pills keep the same size with a transparent background, so the header
                // never shifts when the selection changes.
                Box(
                    modifier = Modifier
                        .width(VALUE_WIDTH - 8.dp)
                        .height(30.dp)
                        .clip(RoundedCornerShape(50))
                        .background(if (on) colors.phDim else Color.Transparent)
                        .semantics { this.selected = on },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        HEADER[ci],
                        style = MaterialTheme.typography.bodySmall,
                        color = if (on) colors.ph else colors.ink,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

@Composable
private fun GroupSubhead(title: String, first: Boolean) {
    val colors = DsTheme.colors
    // The first section uses the block spacing above it, and later sections use section spacing to
    // separate groups.
    Text(
        title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = DsSpace.margin,
                top = if (first) DsSpace.block else DsSpace.section,
                end = DsSpace.row,
                bottom = DsSpace.snug,
            ),
        style = MaterialTheme.typography.labelLarge,
        color = colors.ink3,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
private fun HairLine() {
    val colors = DsTheme.colors
    // Padding comes before height and background, so the coloured line starts at the margin inset
    // instead of the table edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = DsSpace.margin)   // 左侧缩进
            .height(0.5.dp)
            .background(colors.line)
    )
}

@Composable
private fun DataRow(row: PerkRow, selected: Int) {
    val colors = DsTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = ROW_MIN_HEIGHT),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            row.cells[0],
            modifier = Modifier
                .weight(1f)
                .padding(start = DsSpace.margin, end = DsSpace.row),
            style = MaterialTheme.typography.bodySmall,
            color = colors.ink,
            maxLines = 2,
        )
        // Starts at 1 for the same reason as the header loop. Comparing with selected applies the
        // highlight to the same column as the header pill.
        for (ci in 1 until row.cells.size) {
            Box(
                modifier = Modifier.width(VALUE_WIDTH),
                contentAlignment = Alignment.Center,
            ) {
                CellContent(row.cells[ci], on = ci == selected)
            }
        }
    }
}

/** 单元格：✓/× 用图标；其他（中文/¥/数字）直接文本。当前档列文本高亮、半粗。 */
@Composable
private fun CellContent(cell: String, on: Boolean) {
    val colors = DsTheme.colors
    // The cross icon keeps the same tint whether or not its column is highlighted; only check
    // icons and text switch to the highlight colour.
    when (cell) {
        "✓" -> Icon(
            painter = painterResource(R.drawable.ic_check_circle),
            contentDescription = "包含",
            tint = if (on) colors.ph else colors.jade,
            modifier = Modifier.size(18.dp),
        )
        "×" -> Icon(
            painter = painterResource(R.drawable.ic_cancel),
            contentDescription = "不包含",
            tint = colors.ink3,
            modifier = Modifier.size(18.dp),
        )
        else -> Text(
            cell,
            style = MaterialTheme.typography.labelMedium,
            color = if (on) colors.ph else colors.ink2,
            fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 2,
            textAlign = TextAlign.Center,
        )
    }
}
