package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.placeholder

/**
 * Empty on purpose, so locked blocks show no metric labels or values.
 */
private val LOCKED_METRICS = emptyList<Pair<String, String>>()

// One dimension block: a title row with a score tag, then the metrics laid out two per row.
@Composable
private fun DimensionBlock(
    locked: Boolean,
    detail: TechInnovationDimensionDetail,
    colors: DsColors,
    loading: Boolean,
) {
    TechCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight makes the title take the leftover width, which keeps the score tag at the
            // row's end.
            Text(
                detail.dimension.label,
                color = colors.ink,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(DsRadius.tag))
                    .background(colors.accentSoft)
                    .padding(horizontal = DsSpace.snug, vertical = 2.dp),
            ) {
                Text(
                    techScoreText(detail.score)?.let { "$it 分" } ?: "--",
                    color = colors.ph,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        // A locked block always draws the title row but never any metric rows, because the locked
        // list is empty.
        val metrics = if (locked) LOCKED_METRICS else detail.metrics
        // Chunking by two gives rows of 2, 2 and 1 for five metrics, and the last row gets a
        // spacer so its one metric still takes half the width.
        metrics.chunked(2).forEach { pair ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                verticalAlignment = Alignment.Top,
            ) {
                pair.forEach { (label, value) ->
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
                    ) {
                        Text(
                            label,
                            color = colors.ink3,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 1,
                        )
                        // An empty value shows "--", and while loading the placeholder covers the
                        // value but not its label.
                        Text(
                            value.ifEmpty { "--" },
                            color = colors.ink,
                            style = DsText.numberSmall,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            modifier = Modifier.placeholder(loading, DsSkeleton.color, DsSkeleton.corner),
                        )
                    }
                }
                // Keep a lone metric at half width.
                if (pair.size == 1) Box(modifier = Modifier.weight(1f))
            }
        }
    }
}
