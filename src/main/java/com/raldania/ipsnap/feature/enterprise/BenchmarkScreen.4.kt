package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

private const val RADAR_RINGS = 4

@Composable
private fun OverlayRadar(
    axisLabels: List<String>,
    series: List<Pair<List<Double>, Color>>,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    val labelMeasurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.bodySmall.copy(color = colors.ink3)
    val count = axisLabels.size
    // Fewer than three axes cannot form a polygon, so nothing is drawn.
    if (count < 3) return
    Canvas(modifier = modifier) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val radius = min(cx, cy) * 0.68f
        (RADAR_RINGS downTo 1).forEach { level ->
            val r = radius * level / RADAR_RINGS
            // Rings are filled largest first so each smaller disc paints over the last. With four
            // rings the bands alternate sur, bg, sur, bg from the outside in.
            drawCircle(if (level % 2 == 1) colors.bg else colors.sur, r, Offset(cx, cy))
            drawCircle(
                color = colors.sur2,
                radius = r,
                center = Offset(cx, cy),
                style = Stroke(width = 1.dp.toPx()),
            )
        }
        repeat(count) { i ->
            drawLine(
                color = colors.sur2,
                start = Offset(cx, cy),
                end = overlayRadarPoint(cx, cy, radius, count, i, 1f),
                strokeWidth = 1.dp.toPx(),
            )
        }
        series.forEach { (values, color) ->
            drawPath(overlayRadarPolygon(cx, cy, radius, count, values), color.copy(alpha = 0.18f))
        }
        // Outlines go in a second pass after every fill, so a later translucent fill never tints
        // an earlier series' outline.
        series.forEach { (values, color) ->
            drawPath(
                path = overlayRadarPolygon(cx, cy, radius, count, values),
                color = color,
                style = Stroke(width = 1.5.dp.toPx()),
            )
        }
        // Labels sit 20dp beyond the outer ring.
        val labelRadius = radius + 20.dp.toPx()
        axisLabels.forEachIndexed { i, label ->
            val lx = cx + labelRadius * cos(overlayRadarAngle(count, i))
            val ly = cy + labelRadius * sin(overlayRadarAngle(count, i))
            drawAxisLabel(labelMeasurer, label, labelStyle, Offset(lx, ly))
        }
    }
}

/** Point on axis [index] of [count], at [scale] times [radius] from the center. */
private fun overlayRadarPoint(cx: Float, cy: Float, radius: Float, count: Int, index: Int, scale: Float): Offset {
    val r = radius * scale
    val a = overlayRadarAngle(count, index)
    return Offset(cx + r * cos(a), cy + r * sin(a))
}

private fun overlayRadarPolygon(cx: Float, cy: Float, radius: Float, count: Int, values: List<Double>): Path {
    val path = Path()
    repeat(count) { i ->
        val v = values.getOrNull(i)?.coerceIn(0.0, 1.0)?.toFloat() ?: 0f
        val point = overlayRadarPoint(cx, cy, radius, count, i, v)
        if (i == 0) path.moveTo(point.x, point.y) else path.lineTo(point.x, point.y)
    }
    path.close()
    return path
}

private fun DrawScope.drawAxisLabel(measurer: TextMeasurer, text: String, style: TextStyle, center: Offset) {
    val layout = measurer.measure(text, style, maxLines = 1)
    // The label is clamped inside the canvas. The upper bound is floored at 0 so coerceIn still
    // gets a valid range when a label is wider or taller than the canvas.
    drawText(
        textLayoutResult = layout,
        topLeft = Offset(
            x = (center.x - layout.size.width / 2f).coerceIn(0f, (size.width - layout.size.width).coerceAtLeast(0f)),
            y = (center.y - layout.size.height / 2f).coerceIn(0f, (size.height - layout.size.height).coerceAtLeast(0f)),
        ),
    )
}
