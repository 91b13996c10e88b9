package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Readout for the focused node, or for the whole layer when focus is null; focus wins over
 * province for the code and name shown.
 */
@Composable
private fun GeoReadout(
    layer: List<DiscoveryViewModel.Node>,
    province: Boolean,
    focus: GeoFocus?,
    values: Map<String, Int>,
    onOpenNode: (DiscoveryViewModel.Node) -> Unit,
) {
    val c = DsTheme.colors
    // 焦点对应的节点：在同一 layer 中按 code 查找
    val node = focus?.let { f -> layer.firstOrNull { it.code == f.code } }
    // 有焦点时取该节点件数（节点缺失则为空），否则取全部件数之和
    val count = if (focus != null) node?.count else values.values.sum()
    // Always the full sum regardless of focus, so metrics can compare a focused count against it;
    // with values {a=3, b=5}, total is 8.
    val total = values.values.sum()
    // 分档结果随 values 缓存
    val pctBands = remember(values) { geoBands(values) }

    Column(
        Modifier
            .fillMaxWidth()
            .background(c.sur_0d7),
    ) {
        // 顶部 0.5dp 分隔线
        Box(Modifier.fillMaxWidth().height(0.5.dp).background(c.line_0d7))
        Column(
            Modifier.padding(
                horizontal = DsSpace.margin,
                vertical = DsSpace.block,
            ),
            verticalArrangement = Arrangement.spacedBy(DsSpace.row),
        ) {
            // 标题行：代码 + 名称 + 可下钻时的看板链接
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            ) {
                // Without focus, only the province level shows a code; other levels show a name
                // alone.
                val code = focus?.code ?: if (province) "CN" else null
                if (code != null) {
                    Text(code, color = c.ink2_0d7, style = DsText.identifier)
                }
                val name = focus?.name ?: if (province) "中国" else "申请人来源"
                Text(
                    name,
                    // 名称占据本行剩余宽度，单行尾部省略
                    Modifier.weight(1f),
                    color = c.ink_0d7,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
                // 仅可下钻的节点显示看板链接
                if (node != null && geoReadoutDrillable(node, province)) {
                    // Keyed on node and onOpenNode so the click lambda keeps its identity across
                    // recompositions until either changes.
                    DashboardLink(onClick = remember(node, onOpenNode) { { onOpenNode(node) } })
                }
            }
            // 读数行：件数 + 单位，指标列在后
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            ) {
                // Weight lets the count take the leftover width, so a long number ellipsizes
                // instead of pushing the metrics off the row.
                Row(Modifier.weight(1f), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                    // 无件数时显示占位 “—”
                    val countText = count?.let { CnNumber.exact(it) } ?: "—"
                    Text(countText, color = c.ink_0d7, style = DsText.readout, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text("件", color = c.ink2_0d7, style = MaterialTheme.typography.labelMedium)
                }
                // 指标列
                Row(
                    Modifier.padding(bottom = DsSpace.tight),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                ) {
                    // count may be null here when focus names a code absent from layer, while
                    // total still covers every value.
                    for ((label, value) in geoMetrics(province, focus, count, total, layer, pctBands))
                        Metric(label, value)
                }
            }
        }
    }
}
