/*
 * Two discovery bottom sheets render full lists inside DsSheet and hand closing back to the caller
 * through onDismiss. TechNodeListSheet keeps a typed query in local state and derives a filtered
 * node list from it. It renders that list lazily as clickable rows and passes the tapped node to
 * onPick. StrnewSegmentsListSheet shows the rows it is given, with a header holding their count,
 * and leaves each row's layout to StrnewSegmentRow. Neither sheet holds any state besides the
 * query, so the caller decides what data is shown and when the sheet closes.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldania.ipsnap.generated.model.DiscoveryBlockRow
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.components.DsSearchField
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 技术领域子分类的全量列表弹层。
 * 抽屉壳 = [DsSheet]，顶部标题 + 搜索框，每行 = 名称 + 代码脚注 + 件数，
 * 点中回调 onPick；footnote 非空时显示在列表末尾。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechNodeListSheet(
    title: String,
    nodes: List<DiscoveryViewModel.Node>,
    footnote: String?,
    onDismiss: () -> Unit,
    onPick: (DiscoveryViewModel.Node) -> Unit,
) {
    // The theme colors are read once here and shared by every text, tag and divider below.
    val colors = DsTheme.colors
    // 关键字过滤：按代码或名称匹配，忽略大小写
    var query by remember { mutableStateOf("") }
    // nodes 或 query 变化时重新过滤，空关键字显示全部
    val filtered = remember(nodes, query) {
        // Trimming makes a whitespace-only query count as empty, so typing only spaces still shows
        // the full list.
        val q = query.trim()
        if (q.isEmpty()) nodes
        else nodes.filter {
            // Both checks are case-insensitive substring matches, so query "ab" matches code
            // "XAB1". A node whose name is null can match only through its code.
            it.code.contains(q, ignoreCase = true) ||
                (it.name?.contains(q, ignoreCase = true) ?: false)
        }
    }
    // DsSheet supplies the drawer shell, and onDismiss goes straight through without any local
    // cleanup, so the query is remembered only while this composable stays in composition.
    DsSheet(onDismiss = onDismiss) {
        Column(
            // 底部留 section 间距
            modifier = Modifier.fillMaxWidth().padding(bottom = DsSpace.section),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = colors.ink,
                modifier = Modifier.padding(horizontal = DsSpace.margin),
            )
            // 标题下的搜索框
            DsSearchField(
                value = query,
                onValueChange = { query = it },
                placeholder = "分类名称或代码",
                modifier = Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
            )
            // 列表限高 520.dp，超出部分内滚
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 520.dp)) {
                // Rows are keyed by code, so codes must be unique within nodes, because LazyColumn
                // rejects duplicate keys. Stable keys also keep each row's identity as the filter
                // adds and removes items.
                items(filtered, key = { it.code }) { n ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onPick(n) }
                            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
                        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
                        ) {
                            // 主行 = 名称，无名称时回落到代码；历史码在同行加标签
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The weight lets the name take the leftover width, so the legacy
                                // tag keeps its natural size. Long names wrap to two lines and are
                                // then cut with an ellipsis.
                                Text(
                                    text = n.name ?: n.code,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = colors.ink,
                                    maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
                                )
                                // The tag depends only on isLegacy, not on legacyNote, so a legacy
                                // node without a note gets the tag and still shows its code as the
                                // footnote.
                                if (n.isLegacy) {
                                    Text(
                                        text = "历史码",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = colors.coral,
                                        modifier = Modifier
                                            .border(1.dp, colors.coral.copy(alpha = 0.5f), RoundedCornerShape(DsRadius.tag))
                                            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
                                    )
                                }
                            }
                            // 脚注 = legacyNote（若有）否则代码
                            Text(
                                text = n.legacyNote ?: n.code,
                                style = if (n.legacyNote != null) MaterialTheme.typography.bodySmall else DsText.identifier,
                                color = colors.ink2,
                                maxLines = 2, overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // The count sits outside the weighted column, so it keeps its full width
                        // at the right edge. CnNumber.compact shortens it before the 件 suffix is
                        // added.
                        Text(
                            text = "${CnNumber.compact(n.count)} 件",
                            style = DsText.numberSmall,
                            color = colors.ink2,
                        )
                    }
                    // A hairline divider is drawn under every row, including the last one, and is
                    // inset by the margin on both sides.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = DsSpace.margin)
                            .height(0.5.dp)
                            .background(colors.line),
                    )
                }
                // 列表末尾的可选脚注
                if (!footnote.isNullOrBlank()) {
                    // The footnote is added as its own lazy item after the rows, so it scrolls
                    // with them. It still appears when the filter leaves zero rows, while null or
                    // blank footnotes are skipped.
                    item {
                        // The isNullOrBlank check above lets footnote be used here as a non-null
                        // String.
                        Text(
                            text = footnote,
                            modifier = Modifier.padding(DsSpace.margin),
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.ink3,
                        )
                    }
                }
            }
        }
    }
}

/**
 * 细分领域列表弹层：标题 + 类数，逐行显示 [StrnewSegmentRow]。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StrnewSegmentsListSheet(
    rows: List<DiscoveryBlockRow>,
    onDismiss: () -> Unit,
) {
    val colors = DsTheme.colors
    // This sheet has no search, so whatever rows the caller passes are shown exactly as given.
    DsSheet(onDismiss = onDismiss) {
        Column(
            // 底部留 section 间距
            modifier = Modifier.fillMaxWidth().padding(bottom = DsSpace.section),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header column carries its own horizontal margin, so the title and subtitle stack
            // with hair spacing while the list below spans the full width.
            Column(
                modifier = Modifier.padding(horizontal = DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
            ) {
                Text(
                    text = "细分领域",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = colors.ink,
                )
                // The count is rows.size of the list passed in. The "按件数" label describes the
                // order, but nothing here sorts the rows, so the caller must already supply them
                // ordered by count.
                Text(
                    text = "${rows.size} 类 · 按件数",
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.ink3,
                )
            }
            // 列表限高 560.dp，超出部分内滚
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 560.dp)
                    .padding(top = DsSpace.block),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                // Rows are keyed by seq, so each seq must be unique in rows or LazyColumn will
                // fail on the duplicate key.
                items(rows, key = { it.seq }) { row ->
                    StrnewSegmentRow(row)
                }
            }
        }
    }
}
