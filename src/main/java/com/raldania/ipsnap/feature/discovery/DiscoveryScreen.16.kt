/*
 * Builds the body of a region-picking sheet inside the caller's column. It shows a title, a search
 * field and then either an empty-data notice or a list of nodes. The caller owns the query state
 * and passes in both the full node list and the already filtered list. Tapping a row passes that
 * node back through onPick.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// 区划列表弹层的内容：标题、搜索框，以及空数据提示或节点列表
@Composable
private fun ColumnScope.GeoRegionListSheetContent(
    isCn: Boolean,
    colors: DsColors,
    all: List<DiscoveryViewModel.Node>,
    shown: List<DiscoveryViewModel.Node>,
    onPick: (DiscoveryViewModel.Node) -> Unit,
    selectedCode: String,
    query: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(horizontal = DsSpace.margin).padding(bottom = DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Text(
            if (isCn) "中国省级区划" else "国家与地区",
            color = colors.ink, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
        )
        // Edits go straight into the caller's query state; this function does no filtering, so the
        // list only changes once the caller rebuilds shown.
        SheetSearchField(query.value, { query.value = it }, placeholder = "名称或代码")
        // The notice depends on the full list, so a query that matches nothing shows an empty list
        // rather than this message.
        if (all.isEmpty()) {
            Text(
                "这一档的这一层还没有数据。",
                color = colors.ink3, style = MaterialTheme.typography.bodySmall,
            )
        } else {
            LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                // Rows are keyed by code so they keep their identity as the filter changes;
                // LazyColumn requires these keys to be unique.
                itemsIndexed(shown, key = { _, node -> node.code }) { _, node ->
                    val hasChildren = isCn
                    // In Chinese mode the row shows published and total counts in the signal
                    // color, otherwise only the published count in ink3; a null count is shown as
                    // 0.
                    val (msg, c) = if (hasChildren)
                        "${fmt(node.pubCount ?: 0)} 节点 · 共 ${fmt(node.totalCount ?: 0)}" to colors.signal
                    else "${fmt(node.pubCount ?: 0)} 节点" to colors.ink3
                    // Only the row whose code equals selectedCode gets the signal dot.
                    ListRow(
                        title = node.name, mark = node.code,
                        dot = if (node.code == selectedCode) colors.signal else null, trailing = msg,
                        trailingColor = c, onClick = { onPick(node) },
                    )
                }
            }
        }
    }
}
