/*
 * Renders discovery nodes as a lazy list with one row per node. Each row shows the label, the
 * uppercase code, the formatted count, the source apps, and a percentage of the list's largest
 * count. Rows whose node has no apps cannot be clicked and show no chevron. Any other row passes
 * its node to onOpen.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun NodeList(
    list: List<DiscoveryViewModel.Node>,
    axis: DiscoveryViewModel.Axis,
    onOpen: (DiscoveryViewModel.Node) -> Unit,
) {
    val c = DsTheme.colors
    // Falls back to 1 when the list is empty or its top count is zero or negative, so the
    // percentage below never divides by zero; for example, counts [0, 0] give maxCount 1 and show
    // "0%".
    val maxCount = list.maxOfOrNull { it.count }?.takeIf { it > 0 } ?: 1
    LazyColumn(Modifier.fillMaxSize()) {
        // Codes must be unique within the list, because LazyColumn requires distinct item keys.
        items(list, key = { it.code }) { n ->
            val selectedOnly = n.apps.isEmpty()
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(enabled = !selectedOnly) { onOpen(n) }
                    .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.cardPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(n.label, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = c.ink1)
                    Spacer(Modifier.height(2.dp))
                    Text(
                        buildString {
                            append(n.code.uppercase())
                            append(" · ")
                            append(formatCount(n.count))
                            append(" 款")
                            if (n.apps.isNotEmpty()) {
                                append(" · ")
                                // A single app is shown by its own name, and two or more are
                                // reduced to a count of collected sources.
                                append(if (n.apps.size == 1) n.apps.first() else "已收集来源 ${n.apps.size} 个")
                            }
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        color = c.ink2,
                    )
                }
                // 小于 1% 保留 1 位小数（"0.9%"），其它取整（"73%"）
                val pct = n.count * 100.0 / maxCount
                // For example, with maxCount 1000, a count of 9 gives 0.9 and shows "0.9%", while
                // 739 gives 73.9, which toInt truncates to "73%".
                val pctText = if (pct < 1) "%.1f%%".format(pct) else "${pct.toInt()}%"
                Text(pctText, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, color = c.ink1)
                if (!selectedOnly) {
                    Spacer(Modifier.width(DsSpace.snug))
                    Text("›", style = MaterialTheme.typography.titleSmall, color = c.ink3)
                }
            }
            // Compares by identity with the list's last element, so the final row draws no divider
            // below it.
            if (n !== list.last()) {
                HorizontalDivider(Modifier.padding(start = DsSpace.margin), color = c.divider)
            }
        }
    }
}
