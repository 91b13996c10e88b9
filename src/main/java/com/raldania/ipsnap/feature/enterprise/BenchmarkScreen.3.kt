package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DeltaTone
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// Radar chart section: draws the six-axis ability chart, a colour
// legend for each series, and a warning line for series with missing axes.
@Composable
private fun RadarSection(outcome: BenchmarkOutcome, colorOf: (String) -> Color) {
    val c = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        Text("六维能力", color = c.ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        // Each series passes only its axis values, without their labels, so they pair with
        // radarAxisLabels by position and must follow the same order.
        OverlayRadar(
            outcome.radarAxisLabels,
            outcome.radarSeries.map { s -> s.axes.map { it.second } to colorOf(s.orgname) },
            Modifier.fillMaxWidth().height(280.dp),
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
            verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            outcome.radarSeries.forEach { s ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                    // The swatch colour comes from the same colorOf keyed by orgname as the chart,
                    // so two series with the same orgname share a colour.
                    Box(Modifier.width(16.dp).height(8.dp).clip(CircleShape).background(colorOf(s.orgname).copy(alpha = 0.55f)))
                    // Long names are cut to one line with an ellipsis.
                    Text(s.orgname, color = c.ink3, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        // One warning per series with missing axes, naming them joined by "、", so their centre
        // points are not read as zero scores.
        outcome.radarSeries.filter { it.missingAxes.isNotEmpty() }.forEach { s ->
            Text(
                "⚠️「${s.orgname}」的 ${s.missingAxes.joinToString("、")} 暂无数据，图上落在中心点，请勿读作 0 分。",
                color = com.raldania.ipsnap.ui.theme.DeltaTone.NEGATIVE.color,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
