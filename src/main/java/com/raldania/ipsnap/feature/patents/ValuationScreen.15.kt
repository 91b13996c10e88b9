package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

@Composable
private fun ScoreDistributionChart(
    counts: List<Double>,
    buckets: List<String>,
    current: Double,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    // Returning before the Canvas also protects the draw block, because points.first() and
    // points.last() would throw on an empty list.
    if (counts.isEmpty()) return

    Canvas(
        modifier = modifier,
        onDraw = remember(counts, colors, buckets, current) {
            {
                val strokeWidth = 2.dp.toPx()
                val selectedRingWidth = 3.dp.toPx()
                val pointRadius = 5.5f.dp.toPx()
                val bottomPadding = 6.dp.toPx()
                val topInset = 3.dp.toPx()
                val width = size.width
                val height = size.height
                // The maximum is floored at 1.0 so the ratio never divides by zero. If every count
                // is 0, the line lies flat along the bottom.
                val maxCount = (counts.maxOrNull() ?: 1.0).coerceAtLeast(1.0).toFloat()
                // A single count would give a zero divisor, so the full width is used instead. The
                // only point sits at x = 0 either way.
                val step = if (counts.size <= 1) width else width / (counts.size - 1)

                val points = counts.mapIndexed { index, value ->
                    val ratio = value.toFloat() / maxCount
                    Offset(
                        x = index * step,
                        y = height - (ratio * (height - bottomPadding)) - topInset,
                    )
                }

                // The fill drops to the bottom edge at the first and last x, so the gradient
                // covers the whole area under the line.
                val fill = Path().apply {
                    moveTo(points.first().x, height)
                    points.forEach { lineTo(it.x, it.y) }
                    lineTo(points.last().x, height)
                    close()
                }
                drawPath(
                    path = fill,
                    brush = Brush.verticalGradient(
                        listOf(
                            colors.ph.copy(alpha = 0.24f),
                            colors.ph.copy(alpha = 0.02f),
                        ),
                    ),
                )
                val line = Path().apply {
                    moveTo(points.first().x, points.first().y)
                    points.drop(1).forEach { lineTo(it.x, it.y) }
                }
                drawPath(
                    path = line,
                    color = colors.ph,
                    style = Stroke(width = strokeWidth),
                )

                val selectedIndex = currentIndex(counts, buckets, current)
                selectedIndex?.let { index ->
                    if (index in points.indices) {
                        // The surface-colored fill hides the line behind the marker before the
                        // ring is stroked over it.
                        drawCircle(
                            color = colors.sur,
                            radius = pointRadius,
                            center = points[index],
                        )
                        drawCircle(
                            color = colors.ph,
                            radius = pointRadius,
                            center = points[index],
                            style = Stroke(width = selectedRingWidth),
                        )
                    }
                }
            }
        },
    )
}

private fun currentIndex(counts: List<Double>, buckets: List<String>, current: Double): Int? {
    if (counts.isEmpty()) return null
    val numericBuckets = buckets.mapNotNull { it.toDoubleOrNull() }
    if (numericBuckets.size == counts.size) {
        // On a tie, the first nearest bucket wins.
        return numericBuckets.indices.minByOrNull { abs(numericBuckets[it] - current) } ?: 0
    }
    // This fallback applies when any bucket label fails to parse or the counts don't match. It
    // treats current as a 0–100 score, so 50 with 5 counts gives index 2.
    return ((current / 100.0).coerceIn(0.0, 1.0) * (counts.size - 1)).roundToInt()
}

@Composable
private fun RadarChart(
    axisLabels: List<String>,
    axisValues: List<String>,
    values: List<Double>,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    val textMeasurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.bodySmall.copy(color = colors.ink2)
    val valueStyle = MaterialTheme.typography.bodySmall.copy(color = colors.ph)
    val axisCount = axisLabels.size
    // Fewer than three axes cannot enclose an area, so nothing is drawn.
    if (axisCount < 3) return

    Canvas(
        modifier = modifier,
        onDraw = remember(axisCount, colors, values, axisLabels, textMeasurer, axisValues, labelStyle, valueStyle) {
            {
                val centerX = size.width / 2f
                val centerY = size.height / 2f
                // The radius is kept to 58% of the half-size to leave room for labels placed 22dp
                // beyond it.
                val radius = min(centerX, centerY) * 0.58f

                // Rings are drawn from the outside in so the smaller ones stay visible.
                for (ring in 4 downTo 1) {
                    // For ring 2 of 4, the radius is radius / 2.
                    val ringRadius = ring * radius / 4f
                    drawCircle(
                        color = if (ring % 2 == 1) colors.bg else colors.sur,
                        radius = ringRadius,
                        center = Offset(centerX, centerY),
                    )
                    drawCircle(
                        color = colors.sur2,
                        radius = ringRadius,
                        center = Offset(centerX, centerY),
                        style = Stroke(width = 1.dp.toPx()),
                    )
                }

                repeat(axisCount) { index ->
                    val end = radarPoint(centerX, centerY, radius, index, axisCount, 1f)
                    drawLine(colors.sur2, Offset(centerX, centerY), end, strokeWidth = 1.dp.toPx())
                }

                val path = Path()
                repeat(axisCount) { index ->
                    val percent = values.getOrNull(index)?.coerceIn(0.0, 1.0)?.toFloat() ?: 0f
                    val point = radarPoint(centerX, centerY, radius, index, axisCount, percent)
                    if (index == 0) path.moveTo(point.x, point.y) else path.lineTo(point.x, point.y)
                }
                path.close()
                drawPath(path, colors.ph.copy(alpha = 0.20f))
                drawPath(path, colors.ph, style = Stroke(width = 0.72f.dp.toPx()))

                val labelRadius = radius + 22.dp.toPx()
                axisLabels.forEachIndexed { index, label ->
                    val point = Offset(
                        x = centerX + cos(radarAngle(axisCount, index)) * labelRadius,
                        y = centerY + sin(radarAngle(axisCount, index)) * labelRadius,
                    )
                    drawAxisLabel(
                        measurer = textMeasurer,
                        label = label,
                        value = axisValues.getOrNull(index),
                        labelStyle = labelStyle,
                        valueStyle = valueStyle,
                        center = point,
                    )
                }
            }
        },
    )
}

private fun radarPoint(
    centerX: Float,
    centerY: Float,
    maxRadius: Float,
    index: Int,
    axisCount: Int,
    percent: Float,
): Offset {
    val radius = maxRadius * percent
    return Offset(
        x = centerX + cos(radarAngle(axisCount, index)) * radius,
        y = centerY + sin(radarAngle(axisCount, index)) * radius,
    )
}
