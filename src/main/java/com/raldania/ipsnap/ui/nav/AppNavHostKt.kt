package com.raldania.ipsnap.ui.nav

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlin.math.atan2
import kotlin.math.sqrt

// Bottom navigation bar: a curved cradle behind the bar, a row of tab items,
// and the raised AI tab button sitting in the cradle.
@Composable
fun AppNavHost(
    modifier: Modifier = Modifier,
) {
    val controller = rememberNavController()
    val backStack by controller.currentBackStackEntryAsState()
    val destination = backStack?.destination
    // The bar appears only while the current destination, or any parent graph of it, matches a tab
    // route. Before the graph has a destination it is null, so the bar stays hidden.
    val showBar = TABS.any { tab -> destination?.hierarchy?.any { it.hasRoute(tab.kclass) } == true }

    Scaffold(
        modifier = modifier,
        bottomBar = {
            if (!showBar) return@Scaffold
            val surface = DsTheme.colors.sur
            val barModifier = Modifier
                .fillMaxWidth()
                .layout { measurable, constraints ->
                    val p = measurable.measure(constraints)
                    val lift = DsSize.aiTabRise.roundToPx()
                    // The bar reports lift px less height and is drawn lift px higher. The
                    // Scaffold reserves room only for the flat part, and the raised part overlaps
                    // the content above it.
                    layout(p.width, p.height - lift) { p.place(0, -lift) }
                }
                .drawBehind {
                    // Cradle cut into the top edge of the bar around the centered AI tab,
                    // with small eased arcs where the cradle meets the straight edge
                    val radius = DsSize.aiTabCradle.toPx()
                    val rise = DsSize.aiTabRise.toPx()
                    val centerY = DsSize.aiTabCenter.toPx()
                    val cx = size.width / 2f
                    val ease = DsSize.aiTabCradleEase.toPx()
                    // Clamping keeps the circle centre at or below the edge and keeps radius² −
                    // dip² from going negative.
                    val dip = (centerY - rise).coerceIn(0f, radius)
                    val outer = radius + ease
                    val inner = dip + ease
                    // The fillet circles sit above the edge, touching it, and touch the big circle
                    // from outside. Their centre distance is outer and the vertical offset is
                    // inner. For example, radius 40, rise 16, centerY 40 and ease 8 give dip 24,
                    // outer 48, inner 32, reach 1280, and half ≈ 35.8.
                    val reach = outer * outer - inner * inner
                    val path = Path()
                    path.moveTo(0f, rise)
                    if (reach > 0f) {
                        val half = sqrt(reach)
                        val easeY = rise - ease
                        // This is the direction from the big circle's centre to the left fillet
                        // centre, where the two circles touch.
                        val startAngle = Math.toDegrees(atan2((-inner).toDouble(), (-half).toDouble())).toFloat()
                        val shoulder =
                            Math.toDegrees(atan2(inner.toDouble(), half.toDouble())).toFloat()
                        // This is negative: it runs from the fillet's bottom point on the edge
                        // back to its contact point with the big circle.
                        val shoulderSweep = shoulder - 90f
                        path.lineTo(cx - half, rise)
                        path.arcTo(
                            Rect(cx - half - ease, easeY - ease, cx - half + ease, easeY + ease),
                            90f,
                            shoulderSweep,
                            false
                        )
                        path.arcTo(
                            Rect(cx - radius, centerY - radius, cx + radius, centerY + radius),
                            startAngle,
                            540f - startAngle * 2f,
                            false
                        )
                        // The right fillet mirrors the left one and ends at 90°, back on the
                        // straight edge.
                        path.arcTo(
                            Rect(cx + half - ease, easeY - ease, cx + half + ease, easeY + ease),
                            180f - shoulder,
                            90f - (180f - shoulder),
                            false
                        )
                        path.lineTo(size.width, rise)
                    } else {
                        // With dip equal to radius, half and the sweep are both 0, so the edge
                        // stays straight.
                        val half = sqrt(radius * radius - dip * dip)
                        val angle = Math.toDegrees(atan2(dip.toDouble(), half.toDouble())).toFloat()
                        path.lineTo(cx - half, rise)
                        path.arcTo(
                            Rect(cx - radius, centerY - radius, cx + radius, centerY + radius),
                            angle + 180f,
                            180f - angle * 2f,
                            false
                        )
                        path.lineTo(size.width, rise)
                    }
                    // The outline is copied and closed along the bottom corners so the area below
                    // the edge is filled.
                    val fill = Path()
                    fill.addPath(path)
                    fill.lineTo(size.width, size.height)
                    fill.lineTo(0f, size.height)
                    fill.close()
                    // The gradient runs from 72% alpha at the top of the circle to the full
                    // surface colour barFade below the edge.
                    drawPath(
                        fill,
                        Brush.verticalGradient(
                            0f to surface.copy(alpha = 0.72f),
                            1f to surface,
                            startY = centerY - radius,
                            endY = rise + DsSize.barFade.toPx(),
                        ),
                    )
                }
            Box(barModifier, contentAlignment = Alignment.TopStart) {
                // The items start at rise, below the raised part of the drawn background.
                NavigationBar(
                    modifier = Modifier.padding(top = DsSize.aiTabRise),
                    containerColor = Color.Transparent,
                    tonalElevation = 0.dp,
                ) {
                    TABS.forEach { tab ->
                        val selected = destination?.hierarchy?.any { it.hasRoute(tab.kclass) } == true
                        // The Chat slot is an empty item with no label that is never marked
                        // selected. It only keeps the centre space and tap target. The visible
                        // button is AiTabButton.
                        if (tab.route == Route.Chat) {
                            NavigationBarItem(
                                selected = false,
                                onClick = { switchTab(controller, tab.route) },
                                icon = {},
                                colors = NavigationBarItemDefaults.colors(
                                    indicatorColor = Color.Transparent,
                                ),
                            )
                        } else {
                            val icon = if (selected) tab.iconFilled else tab.icon
                            NavigationBarItem(
                                selected = selected,
                                onClick = { switchTab(controller, tab.route) },
                                icon = {
                                    Icon(
                                        painterResource(icon),
                                        contentDescription = null,
                                        modifier = Modifier.size(DsSize.tabIcon),
                                    )
                                },
                                label = { Text(tab.label) },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = DsTheme.colors.ph,
                                    selectedTextColor = DsTheme.colors.ph,
                                    indicatorColor = Color.Transparent,
                                    unselectedIconColor = DsTheme.colors.ink3,
                                    unselectedTextColor = DsTheme.colors.ink3,
                                ),
                            )
                        }
                    }
                }
                // This is placed after the bar so it draws on top. The top padding puts its centre
                // at aiTabCenter.
                AiTabButton(
                    selected = destination?.hierarchy?.any { it.hasRoute(Route.Chat::class) } == true,
                    onClick = { switchTab(controller, Route.Chat) },
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(
                            top = DsSize.aiTabCenter - DsSize.aiTab / 2f,
                        ),
                )
            }
        },
    ) {
    }
}

// -- routes
