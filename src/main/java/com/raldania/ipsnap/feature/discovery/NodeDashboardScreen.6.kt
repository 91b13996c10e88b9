package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsTheme

// ── Top applicants section ─────────────────────────────────
@Composable
private fun TopApplicantsSection(rows: List<NodeSlice>, redact: Boolean, verdict: String?) {
    // The first row's value is the denominator for every bar, so an empty list draws no section at
    // all.
    val max = rows.firstOrNull() ?: return
    val d = DsTheme.colors
    Section("龙头 Top 5", verdict, redact) {
        rows.take(5).forEach { n ->
            val name = n.nameZh ?: n.nodeId.ifEmpty { "—" }
            // A row with no value counts as 1 rather than as 0.
            val holders = n.value ?: 1
            Row(
                Modifier.fillMaxWidth().padding(vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    name,
                    color = d.labelPrimary,
                    fontSize = 13.sp,
                    modifier = Modifier.width(80.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The bar width is this row's value over the first row's, e.g. 30 against 120
                // fills a quarter.
                ShareBar(
                    ratio = holders.toDouble() / max.value!!,
                    tint = d.accent,
                    height = 6.dp,
                    redact = redact,
                    modifier = Modifier.weight(1f)
                )
                // Redaction hides the date as well as the bar, showing a dash just like a blank
                // date.
                Text(
                    if (n.lastUpdate.isBlank() || redact) "—" else formatDate(n.lastUpdate),
                    color = d.labelSecondary,
                    fontSize = 11.sp,
                    modifier = Modifier.width(60.dp),
                    maxLines = 1
                )
            }
        }
    }
}

@Composable
private fun ShareBar(
    ratio: Double,
    tint: Color,
    height: Dp,
    redact: Boolean,
    modifier: Modifier = Modifier,
) {
    val d = DsTheme.colors
    // A zero denominator gives an infinite or NaN ratio, which becomes an empty bar, and a row
    // above the first is capped at a full bar.
    val safe = (if (ratio.isFinite()) ratio else 0.0).coerceIn(0.0, 1.0).toFloat()
    Box(
        modifier
            .height(height)
            .clip(RoundedCornerShape(50))
            .background(d.neutralFill),
    ) {
        // A non-empty bar is never narrower than it is tall.
        Box(
            Modifier
                .then(if (safe > 0f) Modifier.widthIn(min = height) else Modifier)
                .fillMaxWidth(safe)
                .fillMaxHeight()
                .clip(RoundedCornerShape(50))
                .background(if (redact) DsSkeleton.color else tint),
        )
    }
}
