package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

// Draws a standalone benchmark card: a title and one row per cell carrying
// a name, a proportional bar and a value.
@Composable
private fun StandaloneSection(card: BenchmarkStandaloneCard, colorOf: (String) -> Color) {
    val colors = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        Text(
            card.label,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = colors.ink,
        )
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.row)) {
            for (cell in card.cells) {
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 32.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                ) {
                    Text(
                        cell.orgname,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.ink,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // A bar appears only when the cell has a value. With none, the name takes the
                    // freed width, and the value column stays in place.
                    val barFraction = cell.value?.let { normalized(card.scale, it) }
                    if (barFraction != null) {
                        Box(
                            modifier = Modifier
                                .width(96.dp)
                                .height(6.dp)
                                .clip(CircleShape)
                                .background(colors.neutralFill),
                        ) {
                            // The fill covers barFraction of the 96dp track; 0.5 gives 48dp. Both
                            // boxes are clipped to CircleShape for rounded ends.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(barFraction.toFloat())
                                    .height(6.dp)
                                    .clip(CircleShape)
                                    .background(colorOf(cell.orgname)),
                            )
                        }
                    }
                    // A fixed 64dp width with end alignment lines values up in one column across
                    // rows. The dimmed colour depends on value, not text, so a text with a null
                    // value is still dimmed.
                    Text(
                        cell.text ?: "无数据",
                        style = DsText.numberSmall,
                        color = if (cell.value != null) colors.ink else colors.ink3,
                        maxLines = 1,
                        modifier = Modifier.width(64.dp),
                        textAlign = TextAlign.End,
                    )
                }
            }
        }
    }
}
