/*
 * Provides drawing modifiers for loading states. placeholder paints a rounded colour fill in place
 * of the element's content, shimmer draws the content and then overlays a moving gradient band,
 * and SkeletonLine combines placeholder with the DsSkeleton size and colour to draw a single bar.
 */
package com.raldania.ipsnap.ui.theme

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * While [visible], replaces the content with a rounded fill of [color].
 */
fun Modifier.placeholder(
    visible: Boolean,
    color: Color,
    corner: Dp = 4.dp,
): Modifier {
    if (!visible) return this
    // drawContent is never called in this block, so the element's own content is hidden and only
    // the fill is drawn.
    return this.drawWithContent {
        // The fill covers the element's full size, and corner is converted to pixels at the
        // current density, so 4.dp at density 2 gives an 8px radius.
        drawRoundRect(color = color, cornerRadius = CornerRadius(corner.toPx()))
    }
}

/** Sweeps a translucent highlight band across the content while [active]. */
@Composable
fun Modifier.shimmer(active: Boolean = true): Modifier {
    // Returning early skips the transition, so when active turns true again a new transition is
    // remembered and the sweep starts from 0.
    if (!active) return this
    val transition = rememberInfiniteTransition(label = "shimmer")
    // x moves from 0 to 1 over 1200 ms using tween's default easing, then jumps back to 0, so the
    // band always sweeps in the same direction.
    val x by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200),
            repeatMode = RepeatMode.Restart,
        ),
        label = "shimmer-x",
    )
    val highlight = DsTheme.colors.sur.copy(alpha = 0.55f)
    return this.then(
        Modifier.drawWithContent {
            drawContent()
            // Band is 40% of the width and travels from fully left to fully right of the bounds.
            val band = size.width * 0.4f
            // For width 100, band is 40 and start = -40 + 180·x. At x=0 the band spans -40..0, and
            // at x=1 it spans 140..180, so it lies outside the bounds at both ends.
            val start = -band + (size.width + 2f * band) * x
            // The gradient runs diagonally from (start, 0) to (start + band, height), and the rect
            // covers the whole size, so it stays transparent outside the band.
            drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(Color.Transparent, highlight, Color.Transparent),
                    start = Offset(start, 0f),
                    end = Offset(start + band, size.height),
                ),
            )
        },
    )
}

/** Skeleton text row using the [DsSkeleton] geometry and colour. */
@Composable
fun SkeletonLine(
    widthFraction: Float = 1f,
    modifier: Modifier = Modifier,
) {
    // widthFraction sets the share of the parent's max width, so 0.6f draws a shorter line.
    Box(
        modifier = modifier
            .fillMaxWidth(widthFraction)
            .height(DsSkeleton.lineHeight)
            .placeholder(visible = true, color = DsSkeleton.color, corner = DsSkeleton.corner),
    )
}
