/*
 * Renders one discovery node as a tappable list row: a header line with the node's code, name and
 * formatted count, then a thin bar showing count as a share of max, then a hairline divider. The
 * axis only changes which labels appear. On GEO the code label is dropped and the name falls back
 * to the code. The max value sets the scale for the bar.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

/**
 * Content only. MUST NOT call Modifier.animateItem().
 */
@Composable
internal fun LazyItemScope.NodeListItemContent(
    node: DiscoveryViewModel.Node,
    axis: DiscoveryViewModel.Axis,
    max: Int,
    ds: DsColors,
    onClick: () -> Unit,
) {
    // Because clickable comes before padding, the padded margins are part of the tap target.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            verticalAlignment = Alignment.CenterVertically) {
            if (axis != DiscoveryViewModel.Axis.GEO) {
                Text(
                    node.code, color = ds.ink, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            // The name falls back to the code only on GEO, where the code label is hidden. On
            // other axes a missing name shows as empty text, while the bold code still labels the
            // row. The weight gives this text the leftover width and ellipsizes it, so the count
            // stays at the right edge.
            Text(
                node.name ?: if (axis == DiscoveryViewModel.Axis.GEO) node.code else "",
                color = ds.ink2, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(formatCount(node.count), color = ds.ink3, style = MaterialTheme.typography.labelMedium)
        }
        // Share bar: track plus a fill proportional to count / max
        Box(
            Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(2.dp)).background(ds.neutralFill)
        ) {
            // The fill fraction is count / max, clamped to 0..1. For example, count 30 with max
            // 120 fills a quarter of the track, and a count above max fills the whole track.
            Box(Modifier.fillMaxWidth((node.count.toFloat() / max).coerceIn(0f, 1f))
                .height(3.dp).clip(RoundedCornerShape(2.dp)).background(ds.ph))
        }
    }
    // The divider sits outside the clickable Column, so taps on it do nothing. It is inset by the
    // same horizontal margin as the row content.
    Box(
        Modifier.fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .height(0.5.dp).background(ds.line)
    )
}
