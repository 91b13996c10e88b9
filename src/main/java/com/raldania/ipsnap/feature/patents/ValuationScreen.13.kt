package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun SubtitleText(
    prefix: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    val c = DsTheme.colors
    Text(
        text = buildAnnotatedString {
            withStyle(SpanStyle(color = c.ink3)) { append(prefix) }
            append(" ")
            // The "tnum" feature gives the value tabular figures, so digits keep equal widths and
            // numbers line up from row to row.
            withStyle(
                SpanStyle(
                    color = c.ink,
                    fontWeight = FontWeight.Bold,
                    fontFeatureSettings = "tnum",
                )
            ) { append(value) }
        },
        modifier = modifier,
        style = MaterialTheme.typography.labelSmall,
    )
}

// Lays the metrics out two per row; a lone last cell is padded with an empty spacer.
@Composable
private fun GridMetricRows(items: List<Pair<String, String>>) {
    // An empty list draws nothing at all.
    if (items.isEmpty()) return
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
        horizontalAlignment = Alignment.Start,
    ) {
        // Five items give rows of 2, 2 and 1.
        items.chunked(2).forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(DsSpace.margin),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { item ->
                    MetricCell(
                        item = item,
                        modifier = Modifier.weight(1f),
                    )
                }
                if (row.size == 1) {
                    // The spacer takes the second weight share, so a lone last cell keeps half the
                    // row width and lines up with the cells above it instead of stretching across.
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun MetricCell(
    item: Pair<String, String>,
    modifier: Modifier = Modifier,
) {
    val c = DsTheme.colors
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        Text(
            item.first,
            color = c.ink2,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
        // An empty value shows "--", so the cell never renders blank and keeps its second line.
        Text(
            text = item.second.ifEmpty { "--" },
            color = c.ink,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
