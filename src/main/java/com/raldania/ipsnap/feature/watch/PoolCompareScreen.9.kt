package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Axis `index` of `axisCount` points straight up for index 0 and runs clockwise.
private fun compareRadarVertex(axisCount: Int, centerX: Float, centerY: Float, index: Int, radius: Float): Offset {
    // Screen y grows downward, so subtracting PI / 2 puts index 0 straight up and larger indexes
    // run clockwise. Example: with axisCount 4, index 1 gives angle 0 and points right.
    val angle = (index * 2 * PI / axisCount - PI / 2).toFloat()
    return Offset(centerX + cos(angle) * radius, centerY + radius * sin(angle))
}

private fun compareRadarPathOf(
    axisCount: Int,
    radius: Float,
    centerX: Float,
    centerY: Float,
    series: RadarSeries,
): Path = Path().apply {
    for (axis in 0 until axisCount) {
        // An axis with no value falls to the centre. Values are clamped to 0..1, so 1.4 lands on
        // the outer ring.
        val value = series.values.getOrElse(axis) { 0.0 }.coerceIn(0.0, 1.0).toFloat()
        val vertex = compareRadarVertex(axisCount, centerX, centerY, axis, value * radius)
        if (axis == 0) moveTo(vertex.x, vertex.y) else lineTo(vertex.x, vertex.y)
    }
    close()
}

/** Small coloured pill chip, optionally led by a dot in the same colour. */
@Composable
private fun Chip(text: String, color: Color, dot: Boolean = false) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (dot) {
            Box(
                Modifier
                    .size(5.dp)
                    .clip(androidx.compose.foundation.shape.CircleShape)
                    .background(color),
            )
        }
        Text(
            text,
            style = MaterialTheme.typography.labelSmall,
            color = color,
            maxLines = 1,
        )
    }
}

/**
 * Radar chart comparing several series over shared axes; the focused series
 * is drawn on top with a wider outline and dots at its present values.
 */
@Composable
private fun CompareRadar(axisLabels: List<String>, series: List<RadarSeries>, focused: Int) {
    val colors = DsTheme.colors
    val measurer = androidx.compose.ui.text.rememberTextMeasurer()
    val labelStyle = TextStyle(color = colors.ink2, fontSize = 12.sp)
    // Memoised draw body — only rebuilt when its inputs change.
    val drawBody = remember<DrawScope.() -> Unit>(axisLabels, series, focused, colors, measurer, labelStyle) {
        {
        // There are always at least three axes, so one or two labels still give a closed polygon.
        // Axes past the label list draw with no label.
        val axisCount = maxOf(axisLabels.size, 3)
        val centerX = size.width / 2f
        val centerY = size.height / 2f
        // Keeping 32% of the half-size free leaves room for labels placed 14dp beyond the tip.
        // Example: a 300x200 canvas gives a radius of 68.
        val radius = minOf(centerX, centerY) * 0.68f

        // Rings go from largest to smallest, so each smaller disc paints over the bigger one.
        // Drawn in the other order, the outer disc would cover all the inner bands.
        for (band in 4 downTo 1) { // alternating shaded rings
            val ringRadius = band * radius / 4f
            drawCircle(if (band % 2 == 1) colors.sur else colors.bg, ringRadius, Offset(centerX, centerY))
            drawCircle(colors.sur2, ringRadius, Offset(centerX, centerY), style = Stroke(1f))
        }
        for (axis in 0 until axisCount) {
            drawLine(
                colors.sur2,
                Offset(centerX, centerY),
                compareRadarVertex(axisCount, centerX, centerY, axis, radius),
                strokeWidth = 1f,
            )
        }
        // Filled areas: unfocused series first, the focused one on top.
        series.forEachIndexed { index, entry ->
            if (index != focused) {
                drawPath(
                    compareRadarPathOf(axisCount, radius, centerX, centerY, entry),
                    entry.color,
                    alpha = 0.3f,
                )
            }
        }
        // The focused fill is drawn after the others so it sits on top. If `focused` is out of
        // range, nothing is highlighted and every series is drawn as unfocused.
        series.getOrNull(focused)?.let { entry ->
            drawPath(
                compareRadarPathOf(axisCount, radius, centerX, centerY, entry),
                entry.color,
                alpha = 0.2f,
            )
        }
        // Outlines: unfocused thin, focused wider.
        series.forEachIndexed { index, entry ->
            if (index != focused) {
                drawPath(
                    compareRadarPathOf(axisCount, radius, centerX, centerY, entry),
                    entry.color,
                    style = Stroke(1.5f),
                )
            }
        }
        series.getOrNull(focused)?.let { entry ->
            drawPath(
                compareRadarPathOf(axisCount, radius, centerX, centerY, entry),
                entry.color,
                style = Stroke(2f),
            )
            // Dots cover only axes that have both a value and an axis slot, so indexing `values`
            // here stays in range.
            for (axis in 0 until minOf(entry.values.size, axisCount)) {
                // Axes listed in `missing` get no dot, though the outline still passes through
                // their stored value.
                if (axis in entry.missing) continue
                val scale = entry.values[axis].coerceIn(0.0, 1.0).toFloat()
                drawCircle(
                    entry.color,
                    2.dp.toPx(),
                    compareRadarVertex(axisCount, centerX, centerY, axis, scale * radius),
                )
            }
        }
        // Axis labels centred just outside the vertex tip.
        axisLabels.forEachIndexed { axis, label ->
            val measured = measurer.measure(label, labelStyle)
            val tip = compareRadarVertex(
                axisCount,
                centerX,
                centerY,
                axis,
                radius + 14.dp.toPx(),
            )
            // Subtracting half the measured size centres the label on the tip.
            drawText(
                measured,
                topLeft = Offset(
                    tip.x - measured.size.width / 2f,
                    tip.y - measured.size.height / 2f,
                ),
            )
        }
        }
    }
    Canvas(modifier = Modifier.fillMaxSize(), onDraw = drawBody)
}
