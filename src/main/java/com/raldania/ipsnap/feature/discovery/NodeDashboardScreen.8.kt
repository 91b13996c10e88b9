/*
 * Draws a breakdown of NodeSlice label/share pairs as a donut chart beside a legend. The chart's
 * centre shows one featured slice's percentage and label, and the legend lists every slice with a
 * swatch and its percentage. Arc and swatch colours both come from legalTint on the slice label,
 * so each arc matches its legend row. While loading is true, every colour becomes the skeleton
 * colour and each text gets a placeholder overlay.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.placeholder

@Composable private fun LegalSection(slices: List<NodeSlice>, loading: Boolean) {
    val colors: DsColors = DsSurfaceTheme.colors
    // While loading, a fixed slice gives the centre texts content to size their placeholders;
    // otherwise the first slice is featured, and first() throws NoSuchElementException if slices
    // is empty.
    val slice = if (loading) {
        NodeSlice("Skeleton A", 0.25)
    } else {
        slices.first()
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(DsSpace.section),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(132.dp), contentAlignment = Alignment.Center) {
            // Both lists are built from slices in the same order, so index i in the drawing loop
            // always has a matching colour.
            val sliceColors = slices.map { if (loading) DsSkeleton.color else legalTint(it.label) }
            val shares = slices.map { it.share }
            // Donut chart: one arc per slice, starting at the top and going clockwise.
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The stroke is an eighth of the smaller side, 16.5dp on the 132dp box; insetting
                // by half a stroke and shrinking the arc box by a full stroke keeps the ring
                // inside the canvas.
                val stroke = size.minDimension / 8f
                val inset = stroke / 2f
                val arcSize = Size(size.minDimension - stroke, size.minDimension - stroke)
                // Dividing by the sum means the shares need not add up to 1; a sum at or below
                // 0.0001 falls back to 1.0, which avoids dividing by zero.
                val total = shares.sum().takeIf { it > 0.0001 } ?: 1.0
                // -90 degrees is twelve o'clock, and each arc starts where the previous one ended:
                // shares 0.6, 0.3 and 0.1 give sweeps of 216, 108 and 36 degrees starting at -90,
                // 126 and 234.
                var start = -90f
                shares.forEachIndexed { i, share ->
                    val sweep = (360.0 * (share / total)).toFloat()
                    drawArc(
                        color = sliceColors[i], startAngle = start, sweepAngle = sweep,
                        useCenter = false, topLeft = Offset(inset, inset), size = arcSize,
                        style = Stroke(width = stroke),
                    )
                    start += sweep
                }
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    CnNumber.percentSmart(slice.share), color = colors.ink, style = DsText.stat,
                    modifier = Modifier.placeholder(visible = loading, color = DsSkeleton.color),
                )
                Text(
                    slice.label, style = MaterialTheme.typography.labelMedium, color = colors.ink2,
                    modifier = Modifier.placeholder(visible = loading, color = DsSkeleton.color),
                )
            }
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            slices.forEach { s ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier.size(9.dp).clip(RoundedCornerShape(3.dp))
                            .background(if (loading) DsSkeleton.color else legalTint(s.label)),
                    )
                    // weight(1f) gives the label the leftover width, pushing each percentage to
                    // the row's end, and maxLines = 1 keeps every row one line tall.
                    Text(
                        s.label, style = MaterialTheme.typography.bodyMedium, color = colors.ink2,
                        modifier = Modifier.weight(1f)
                            .placeholder(visible = loading, color = DsSkeleton.color),
                        maxLines = 1,
                    )
                    Text(
                        CnNumber.percentSmart(s.share),
                        style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold,
                        color = colors.ink,
                        modifier = Modifier.placeholder(visible = loading, color = DsSkeleton.color),
                    )
                }
            }
        }
    }
}
