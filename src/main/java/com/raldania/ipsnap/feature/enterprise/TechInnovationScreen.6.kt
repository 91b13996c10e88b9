package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

@Composable
private fun TechRadar(
    axisLabels: List<String>,
    axisValues: List<String>,
    series: List<Pair<List<Double>, Color>>,
    modifier: Modifier = Modifier
) {
    val colors = DsTheme.colors
    val measurer = rememberTextMeasurer()
    val axisStyle = MaterialTheme.typography.labelSmall.copy(color = colors.ink2)
    val valueStyle = MaterialTheme.typography.labelSmall.copy(color = colors.ink3)
    val count = axisLabels.size
    // A polygon needs at least three axes, so fewer draws nothing.
    if (count < 3) return
    Canvas(modifier = modifier) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // Leaves room for labels: on a 300×200 canvas, radius = 100 × 0.64 = 64.
        val radius = min(cx, cy) * 0.64f
        fun point(index: Int, scale: Float) =
            androidx.compose.ui.geometry.Offset(
                cx + radius * scale * cos(angle(count, index)),
                cy + radius * scale * sin(angle(count, index))
            )
        // Rings are filled largest first so each smaller disc paints over the one behind it,
        // leaving alternating bands.
        for (ring in 4 downTo 1) {
            val ringRadius = radius * ring / 4f
            drawCircle(
                color = if (ring % 2 == 1) colors.bg else colors.sur,
                radius = ringRadius,
                center = androidx.compose.ui.geometry.Offset(cx, cy)
            )
            drawCircle(
                color = colors.sur2,
                radius = ringRadius,
                center = androidx.compose.ui.geometry.Offset(cx, cy),
                style = Stroke(width = 1.dp.toPx())
            )
        }
        for (index in 0 until count) {
            drawLine(
                color = colors.sur2,
                start = androidx.compose.ui.geometry.Offset(cx, cy),
                end = point(index, 1f),
                strokeWidth = 1.dp.toPx()
            )
        }
        fun polygon(values: List<Double>) = Path().apply {
            for (index in 0 until count) {
                // A missing value draws at the centre, and values outside 0..1 are clamped to the
                // ring edge or the centre.
                val scale = values.getOrNull(index)?.coerceIn(0.0, 1.0)?.toFloat() ?: 0f
                val pos = point(index, scale)
                if (index == 0) moveTo(pos.x, pos.y) else lineTo(pos.x, pos.y)
            }
            close()
        }
        // All fills are drawn before any outline, so a later translucent fill never covers an
        // earlier series' stroke.
        series.forEach { (values, color) ->
            drawPath(path = polygon(values), color = color.copy(alpha = 0.18f))
        }
        series.forEach { (values, color) ->
            drawPath(
                path = polygon(values),
                color = color,
                style = Stroke(width = 1.5.dp.toPx())
            )
        }
        // Labels sit beyond each axis tip, centred and clamped inside the canvas.
        axisLabels.forEachIndexed { index, label ->
            val tip = point(index, 1f)
            // Anchors sit at 1.28 × radius, about 0.82 of the half-extent, so labels usually fit
            // before clamping.
            val labelDistance = radius * 0.28f
            val labelAnchor = tip + androidx.compose.ui.geometry.Offset(
                labelDistance * cos(angle(count, index)),
                labelDistance * sin(angle(count, index))
            )
            val labelResult = measurer.measure(label, axisStyle, maxLines = 1)
            // The value line is optional, and its height counts only when present.
            val valueResult = axisValues.getOrNull(index)?.let { measurer.measure(it, valueStyle, maxLines = 1) }
            val textHeight = labelResult.size.height + (valueResult?.size?.height ?: 0)
            // The max(..., 0f) keeps the clamp range valid when the text block is taller than the
            // canvas, since coerceIn throws if its minimum exceeds its maximum; the text is then
            // pinned to the top.
            val textTop = (labelAnchor.y - textHeight / 2f).coerceIn(
                0f,
                max(size.height - textHeight, 0f)
            )
            drawText(
                labelResult,
                topLeft = androidx.compose.ui.geometry.Offset(
                    (labelAnchor.x - labelResult.size.width / 2f).coerceIn(
                        0f,
                        max(size.width - labelResult.size.width, 0f)
                    ),
                    textTop
                )
            )
            // The value sits under the label, sharing its vertically centred block.
            valueResult?.let {
                drawText(
                    it,
                    topLeft = androidx.compose.ui.geometry.Offset(
                        (labelAnchor.x - it.size.width / 2f).coerceIn(
                            0f,
                            max(size.width - it.size.width, 0f)
                        ),
                        textTop + labelResult.size.height
                    )
                )
            }
        }
    }
}
@Composable
private fun DimensionBlock(
    detail: TechInnovationDimensionDetail,
    locked: Boolean,
    redact: Boolean = false
) {
    val colors = DsTheme.colors
    TechCard {
        dimensionBlockContent(
            locked = locked,
            detail = detail,
            colors = colors,
            redact = redact
        )
    }
}
