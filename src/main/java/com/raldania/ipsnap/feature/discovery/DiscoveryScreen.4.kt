package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

// Readout for the focused code (or the whole level when none is focused): code, name,
// legacy mark, dashboard link and the count metrics.
@Composable
private fun TechReadout(
    ui: DiscoveryViewModel.State,
    focusCode: String,
    onOpenNode: (DiscoveryViewModel.Node) -> Unit,
) {
    val colors = DsTheme.colors
    // An unmatched focus code falls back to the deepest path node. Node is null only when the path
    // is also empty, and then the readout covers the whole level.
    val node = ui.nodes.firstOrNull { it.code == focusCode } ?: ui.path.lastOrNull()
    // Falls back to the code when the name is null, then to an axis-specific "all" label when
    // there is no node.
    val name = node?.name ?: node?.code
        ?: if (ui.axis == DiscoveryViewModel.Axis.STRNEW) "全部产业赛道" else "全部技术领域"
    // With no node, the count is the sum over sibling nodes. On the STRNEW axis one item can fall
    // in several classes and is counted once per class, so this sum can exceed the number of
    // distinct items.
    val count = node?.count ?: ui.nodes.sumOf { it.count }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.sur),
    ) {
        // A 0.5dp hairline separates the readout from the content above.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(colors.line),
        )
        Column(
            modifier = Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
            verticalArrangement = Arrangement.spacedBy(DsSpace.row),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                node?.let {
                    Text(it.code, color = colors.ink2, style = DsText.identifier)
                }
                // With fill = false the name takes only the width it needs, so a long name
                // ellipsizes instead of pushing out the tag and the link.
                Text(
                    name,
                    modifier = Modifier.weight(1f, fill = false),
                    color = colors.ink,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (node?.isLegacy == true) {
                    Text(
                        "历史码",
                        modifier = Modifier
                            .border(1.dp, colors.coral.copy(alpha = 0.5f), RoundedCornerShape(DsRadius.tag))
                            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
                        color = colors.coral,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // This weighted spacer pushes the dashboard link to the row's right edge.
                Box(modifier = Modifier.weight(1f))
                node?.let { selected ->
                    DashboardLink(onClick = { onOpenNode(selected) })
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    Text(
                        CnNumber.compact(count),
                        color = colors.ink,
                        style = DsText.hero,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text("件", color = colors.ink2, style = MaterialTheme.typography.labelMedium)
                }
                Row(
                    modifier = Modifier.padding(bottom = DsSpace.tight),
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The share is only shown below the root, since the path is empty at the top
                    // level.
                    if (ui.path.isNotEmpty()) {
                        Metric("占比", shareText(ui, focusCode, count))
                    }
                    Metric(levelLabel(ui), ui.nodes.size.toString())
                }
            }

            node?.legacyNote?.let {
                Text(
                    it,
                    color = colors.ink2,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // This note only appears for the summed STRNEW total, where that double counting
            // applies.
            if (node == null && ui.axis == DiscoveryViewModel.Axis.STRNEW) {
                Text(
                    "${ui.nodes.size} 类合计，同一件命中多类各计一次",
                    color = colors.ink3,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
