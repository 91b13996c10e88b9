package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** Three-column grid of highlight icons + labels. Each row carries up to three
 *  entries; missing slots are filled with empty placeholders so columns stay
 *  aligned. */
@Composable
private fun HighlightsGrid(kind: ReportKind) {
    val colors = DsTheme.colors
    Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(DsSpace.margin)) {
        // Seven highlights give rows of 3, 3 and 1, and the last row gets two placeholders. An
        // empty list renders no rows.
        kind.highlights.chunked(3).forEach { rowItems ->
            Row(
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(DsSpace.block),
                verticalAlignment = Alignment.Top,
            ) {
                rowItems.forEach { (iconRes, label) ->
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(DsSpace.snug),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The icon has no content description, so screen readers skip it and read
                        // only the label beside it.
                        Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(32.dp))
                        // Long labels stop at two lines with an ellipsis.
                        Text(
                            label,
                            color = colors.ink2,
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                    }
                }
                // Pad out empty slots so the final row stays column-aligned.
                repeat(3 - rowItems.size) {
                    // Each placeholder takes the same weight as a filled column, so a short last
                    // row keeps its items at one-third width instead of stretching them across the
                    // row.
                    Box(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
internal fun SectionLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(top = DsSpace.section, bottom = DsSpace.row),
        color = DsTheme.colors.ink,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
    )
}
