/*
 * Shows a bottom sheet for searching taxonomy nodes, backed by a Hilt-provided
 * DiscoverySearchViewModel whose state flow drives everything shown. Typing goes to the view model
 * through onQuery, and the view model sends back grouped matches plus a flag for a failed index
 * load. An empty trimmed query shows a static hint. Any other query shows grouped result rows
 * followed by a free-text row. Picking a node reports both the node and the trimmed query. The
 * free-text row and the keyboard search action both hand the trimmed query to onFreeText.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.generated.model.TaxNode
import com.raldania.ipsnap.ui.components.DsSearchField
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * The caller owns dismissal and what happens after a pick or a free-text search; this composable
 * only renders state and forwards events.
 */
@Composable
fun DiscoverySearchSheet(
    onDismiss: () -> Unit,
    onPick: (TaxNode, String) -> Unit,
    onFreeText: (String) -> Unit,
    viewModel: DiscoverySearchViewModel = hiltViewModel(),
) {
    val c = DsTheme.colors
    // Collection is lifecycle-aware, so updates stop while the host is below STARTED and resume
    // with the latest state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on Unit, so load runs once when the sheet enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }
    // The field shows the raw text, but every decision and callback uses this trimmed copy. For
    // example, "  A01 " displays as typed but is passed on as "A01", and a query of only spaces
    // counts as empty.
    val query = state.query.trim()

    DsSheet(onDismiss = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = DsSpace.section),
        ) {
            // Each keystroke calls onQuery, and the field redraws from state.query, so the view
            // model's state is the only source of the text.
            DsSearchField(
                value = state.query,
                onValueChange = viewModel::onQuery,
                // With no matching nodes, the IME action falls back to a free-text search
                onSearch = {
                    if (state.groups.isEmpty() && query.isNotEmpty()) onFreeText(query)
                },
                onClear = { viewModel.onQuery("") },
                placeholder = "技术领域、分类号、国家或地区",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DsSpace.margin),
            )

            if (query.isEmpty()) {
                SearchHint(indexFailed = state.indexFailed)
            } else {
                // The height is capped at 480dp so a long result list scrolls inside the sheet
                // instead of stretching it.
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp)) {
                    // Each group emits one header item and then its nodes. Lazy keys must be
                    // unique across the whole list, so taxonomy values must differ between groups,
                    // and a code may not repeat within a taxonomy.
                    state.groups.forEach { group ->
                        item(key = "h-${group.taxonomy}") {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    group.label,
                                    color = c.ink2,
                                    style = MaterialTheme.typography.labelLarge,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.weight(1f),
                                )
                                // The total is shown only when the group holds fewer nodes than it
                                // matched. For example, total 37 with 10 nodes shows the count,
                                // while total 10 with 10 nodes shows nothing.
                                if (group.total > group.nodes.size) {
                                    Text("共 ${group.total}", color = c.ink3, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                        items(group.nodes, key = { "${group.taxonomy}-${it.code}" }) { node ->
                            SearchResultRow(node) { onPick(node, query) }
                        }
                    }
                    // This row comes after all groups whenever the query is non-empty, so a
                    // free-text search is still offered when no node matches.
                    item(key = "free-text") {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onFreeText(query) }
                                .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                        ) {
                            Icon(painterResource(R.drawable.ic_doc_text), null, Modifier.width(20.dp), tint = c.ph)
                            Text("用「$query」检索专利", style = MaterialTheme.typography.bodyMedium, color = c.ink,
                                modifier = Modifier.weight(1f))
                            Icon(painterResource(R.drawable.ic_chevron_right), null, Modifier.width(14.dp), tint = c.ink3)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one match as a tappable row: the code in a fixed 56dp column, the name on one line, then
 * an optional ancestor trail and an optional count.
 */
@Composable
private fun SearchResultRow(node: TaxNode, onClick: () -> Unit) {
    val c = DsTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Text(node.code, color = c.ph, style = DsText.identifier, modifier = Modifier.width(56.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
            Text(node.name, color = c.ink, style = MaterialTheme.typography.bodyMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The last path entry is left out of the trail. For example, a path of A, A01, A01B
            // shows "A › A01", and a one-entry path shows no trail at all.
            if (node.path.size > 1) {
                Text(node.path.dropLast(1).joinToString(" › "), color = c.ink3,
                    style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The count is nullable, and nothing is drawn when it is absent.
        node.count?.let {
            Text(CnNumber.exact(it), color = c.ink2, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Shown while the trimmed query is empty. It explains what can be searched and adds a warning line
 * when indexFailed is true.
 */
@Composable
private fun SearchHint(indexFailed: Boolean) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth().padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Text("搜分类节点", color = c.ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        Text("技术分类（IPC / CPC / 战新 / 国民经济）与国家地区，支持中文名、分类号。",
            color = c.ink2, style = MaterialTheme.typography.bodySmall)
        if (indexFailed) Text("分类索引没能加载，稍后重试", color = c.amber, style = MaterialTheme.typography.labelSmall)
        // Reserves at least DsSpace.page of blank height below the hint text.
        Box(Modifier.heightIn(min = DsSpace.page))
    }
}
