package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.generated.model.DiscoveryMeta
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.theme.DeltaTone
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder
import kotlin.math.abs

/** 末两点的同比；点数不足或前值不为正时返回 null。 */
private fun yoy(points: List<Pair<String, Long>>): Double? {
    // Fewer than two points gives null, so no chip can be built from a single value.
    if (points.size < 2) return null
    // Takes the list's last two entries in the order given; nothing here sorts them.
    val last = points[points.size - 1].second
    val prev = points[points.size - 2].second
    // A zero or negative base would divide by zero or flip the sign. For example, prev 200 and
    // last 250 give 0.25.
    if (prev <= 0L) return null
    return (last - prev).toDouble() / prev
}

@Composable
private fun YoyChip(ratio: Double, redact: Boolean, modifier: Modifier = Modifier) {
    val c = DsTheme.colors
    // A magnitude under 0.0005 (0.05%) shows as 持平 instead of a percentage. For example, 0.0004
    // counts as flat.
    val flat = abs(ratio) < 0.0005
    // 持平用中性文字色，其余用 DeltaTone.NEUTRAL 的颜色。
    val delta = if (flat) c.neutralText else DeltaTone.NEUTRAL.color
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(DsSpace.tight), verticalAlignment = Alignment.Top) {
        // Baseline alignment overrides the row's Top alignment, so both labels sit on one baseline
        // despite their different text styles.
        Text("同比", Modifier.alignByBaseline(), color = c.ink3, style = MaterialTheme.typography.labelMedium)
        // 与「同比」按 baseline 对齐。
        Text(
            if (flat) "持平" else CnNumber.percent(ratio),
            modifier = Modifier.alignByBaseline().clip(RoundedCornerShape(DsRadius.tag))
                .background(delta.copy(alpha = 0.14f)).padding(horizontal = DsSpace.snug, vertical = 2.dp)
                .placeholder(redact, DsSkeleton.color),
            color = delta, fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = DsText.numberSmall,
        )
    }
}

/** 「怎么算的」入口；点开方法论面板。 */
@Composable
private fun MethodLink(onClick: () -> Unit) {
    val c = DsTheme.colors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
            // 命中区垂直尽量按到 ≥44
            .heightIn(min = 44.dp)
            .padding(horizontal = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("怎么算的", color = c.ph, style = MaterialTheme.typography.bodyMedium)
        // There is no content description because the text beside the icon already carries the
        // meaning.
        Icon(painterResource(R.drawable.ic_chevron_right), null, Modifier.size(14.dp), tint = c.ph)
    }
}

/** 方法论面板：形态 / 同比 / 涨跌。有口径注记再补一行。 */
@Composable
private fun NodeMethodSheet(meta: DiscoveryMeta, onDismiss: () -> Unit) {
    val c = DsTheme.colors
    DsSheet(onDismiss = onDismiss) {
        Text(DiscoveryText.MethodTitle, style = DsText.sectionTitle, color = c.ink)
        Text(DiscoveryText.METHOD_SHAPE, style = MaterialTheme.typography.bodyMedium, color = c.ink2)
        Text(DiscoveryText.METHOD_YOY, style = MaterialTheme.typography.bodyMedium, color = c.ink2)
        Text(DiscoveryText.METHOD_RANK, style = MaterialTheme.typography.bodyMedium, color = c.ink2)
        // With no method note, the sheet ends after the three fixed lines.
        meta.methodNote?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = c.ph)
        }
    }
}
