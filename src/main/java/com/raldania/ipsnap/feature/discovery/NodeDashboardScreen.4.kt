package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder

@Composable
private fun Section(title: String, verdict: String?, redact: Boolean, stat: String? = null,
                    content: @Composable () -> Unit) {
    val c = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            verticalAlignment = Alignment.Top) {
            Text(title, style = MaterialTheme.typography.titleSmall,
                color = c.ink, fontWeight = FontWeight.Bold, modifier = Modifier.alignByBaseline())
            // Title and stat both align by baseline, so differing font sizes still share one text
            // line.
            if (stat != null) Text(stat, style = DsText.statSmall, color = c.ink,
                modifier = Modifier.alignByBaseline().placeholder(redact, DsSkeleton.color))
        }
        content()
        if (!verdict.isNullOrBlank()) {
            // A thin accent rule followed by the verdict text.
            Row(verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                modifier = Modifier.height(IntrinsicSize.Min)) {
                // fillMaxHeight works because the row's height is pinned to its intrinsic minimum,
                // so the rule spans exactly the verdict text.
                Box(Modifier.width(3.dp).fillMaxHeight().clip(RoundedCornerShape(2.dp))
                    .background(c.ph))
                Text(verdict, style = MaterialTheme.typography.bodyMedium, color = c.ink2)
            }
        }
    }
}

/** A section listing the rows as relative bars, headed by the first row's share. */
@Composable
private fun DistSection(title: String, rows: List<NodeSlice>, tint: Color, redact: Boolean,
                        mono: Boolean = false, colorFor: Map<String, Color>? = null, verdict: String?) {
    // An empty list renders nothing. Otherwise the first row's share becomes the header stat, so
    // callers should put the headline row first.
    val total = rows.firstOrNull() ?: return
    val c = DsTheme.colors
    Section(title, verdict, redact, CnNumber.percentSmart(total.share)) {
        Column {
            // Bars are scaled to the largest weight, not to share. Weights 40 and 10 give widths
            // 1.0 and 0.25. The floor of 1 keeps the division defined when every weight is 0, and
            // all bars are then empty.
            val max = rows.maxOf { it.weight }.coerceAtLeast(1L)
            rows.forEach { s ->
                val frac = s.weight.toFloat() / max
                // With per-label colours the track stays neutral; otherwise it is a faint tint of the bar.
                val barFill = colorFor?.get(s.label) ?: tint
                val trackColor = if (colorFor != null) c.bdSub else barFill.copy(alpha = 0.16f)
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                    // The fixed label width keeps every bar starting at the same x across rows.
                    Text(s.label, style = DsText.label, color = c.ink, modifier = Modifier.width(56.dp),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    BoxWithConstraints(Modifier.weight(1f).height(10.dp)) {
                        // The track is drawn first so the bar, declared after it, paints on top.
                        Box(Modifier.fillMaxSize().clip(RoundedCornerShape(3.dp)).background(trackColor))
                        Box(Modifier.fillMaxWidth(frac).fillMaxHeight().clip(RoundedCornerShape(3.dp))
                            .background(barFill))
                    }
                    val share = CnNumber.percentSmart(s.share)
                    // The fixed width keeps bar ends aligned regardless of the percentage's
                    // length. Overflow clips instead of wrapping.
                    Text(share, style = if (mono) DsText.statSmall else DsText.stat, color = c.ink3,
                        modifier = Modifier.width(86.dp).placeholder(redact, DsSkeleton.color),
                        maxLines = 1, overflow = TextOverflow.Clip)
                }
            }
        }
    }
}
