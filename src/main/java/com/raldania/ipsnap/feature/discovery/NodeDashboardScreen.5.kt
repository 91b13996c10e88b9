/*
 * Draws a distribution card as rows of label, bar and percentage. DistSection finds the largest
 * share, wraps its rows in a Section whose verdict comes from the total sample count, and emits a
 * DistRow for each of the first five slices. Each row keeps the label and value columns at fixed
 * widths, so the bar between them gets the leftover width.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder

/** Distribution card: the top five slices, each bar scaled against the largest slice. */
@Composable
private fun DistSection(
    title: String,
    list: List<NodeSlice>,
    base: Color,
    tints: Map<String, Color>,
    redact: Boolean,
    isIp: Boolean,
) {
    val ds = DsTheme.colors
    // An empty list has no maximum, so nothing is drawn, not even the section title.
    val top = list.maxByOrNull { it.share } ?: return
    // The verdict counts samples from every slice, including those past the fifth row.
    Section(title, samplesVerdict(list.sumOf { it.count }), redact, null) {
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
            // Takes the first five entries in the list's own order; the list is not sorted here.
            for (slice in list.take(5)) {
                // The ratio is share over the top share, floored at 0.0001 so all-zero shares give
                // 0 rather than NaN; shares 0.5 and 0.25 give bars of 1.0 and 0.5.
                DistRow(
                    label = slice.label,
                    ratio = slice.share / maxOf(top.share, 0.0001),
                    value = CnNumber.percentSmart(slice.share),
                    tint = rowTint(slice.label, base, tints, ds),
                    mono = isIp,
                    redact = redact,
                )
            }
        }
    }
}

/** One distribution row: label · bar · %. */
@Composable
private fun DistRow(
    label: String,
    ratio: Double,
    value: String,
    tint: Color,
    mono: Boolean,
    redact: Boolean,
) {
    val ds = DsTheme.colors
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        // At a fixed 96dp, clipped to one line, every row's bar starts at the same x.
        Text(
            text = label,
            style = if (mono) DsText.identifier else MaterialTheme.typography.bodyMedium,
            color = ds.ink2,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .width(96.dp)
                .placeholder(redact, DsSkeleton.color),
        )
        // The weight lets the bar fill the width left between the two fixed-width texts.
        ShareBar(
            share = ratio,
            tint = tint,
            height = 9.dp,
            redact = redact,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = value,
            style = DsText.identifier,
            color = ds.ink2,
            maxLines = 1,
            modifier = Modifier
                .width(44.dp)
                .placeholder(redact, DsSkeleton.color),
        )
    }
}
