package com.raldania.ipsnap.ui.nav

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.DiscoveryLocate
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.home.Capability
import com.raldania.ipsnap.feature.home.HomeScreen
import com.raldania.ipsnap.feature.home.NewsListScreen
import com.raldania.ipsnap.ui.components.AuthGate
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlin.reflect.KClass

private const val WATCH_ADDED_KEY = "watch_added"
private const val CLAIM_FINISHED_KEY = "claim_finished"


/**
 * kclass is the route type matched with hasRoute against the current destination and its parents;
 * route is the instance used for navigating.
 */
private class Tab(
    val route: Route,
    val label: String,
    @DrawableRes val icon: Int,
    @DrawableRes val iconFilled: Int,
    val kclass: KClass<*>,
)

/**
 * The Chat tab passes the same drawable for both states, so its icon does not change when
 * selected.
 */
private val TABS = listOf(
    Tab(Route.Home, "首页", R.drawable.ic_tab_home, R.drawable.ic_tab_home_filled, Route.Home::class),
    Tab(Route.Discovery, "行业", R.drawable.ic_tab_discovery, R.drawable.ic_tab_discovery_filled, Route.Discovery::class),
    Tab(Route.Chat, "知小信", R.drawable.ic_tab_ai, R.drawable.ic_tab_ai, Route.Chat::class),
    Tab(Route.Watch, "关注", R.drawable.ic_tab_watch, R.drawable.ic_tab_watch_filled, Route.Watch::class),
    Tab(Route.Profile, "我的", R.drawable.ic_tab_profile, R.drawable.ic_tab_profile_filled, Route.Profile::class),
)

@Composable
fun AppNavHost(
    session: Session,
    prefs: AppPrefs,
    onAppearanceChange: (String) -> Unit,
    discoveryLocate: DiscoveryLocate,
    navController: NavHostController = rememberNavController(),
) {
    /**
     * Reading the back stack as state recomposes on every navigation, so bottom bar visibility
     * follows the current screen.
     */
    val entry by navController.currentBackStackEntryAsState()
    /**
     * Null until the graph has a current entry; the == true check then hides the bottom bar.
     */
    val destination = entry?.destination
    // 当前 destination（或其任一父级）属于某个 tab 时才显示底部导航
    val showBottomBar = destination?.hierarchy?.any { d ->
        TABS.any { tab -> d.hasRoute(tab.kclass) }
    } == true

    val c = DsTheme.colors
    val hideInsets = WindowInsets(0, 0, 0, 0)
    Scaffold(
        containerColor = c.bg_0d7,
        // 内容区不处理系统栏 inset
        contentWindowInsets = hideInsets,
        bottomBar = {
            AppNavHostBottomBar(
                showBottomBar = showBottomBar,
                destination = destination,
                controller = navController,
            )
        },
    ) { padding ->
        AppNavHostContent(
            session = session,
            prefs = prefs,
            onAppearanceChange = onAppearanceChange,
            locate = discoveryLocate,
            controller = navController,
            pv = padding,
        )
    }
}

// -- routes

/** 壳子内容区:按 Scaffold 给出的 padding 铺满并消费 insets,挂载全部路由(每页经 gated 包裹)。 */
@Composable
private fun AppNavHostContent(
    controller: NavHostController,
    session: Session,
    prefs: AppPrefs,
    onAppearanceChange: (String) -> Unit,
    locate: DiscoveryLocate,
    pv: PaddingValues,
) {
    // The padding applies the Scaffold insets once. consumeWindowInsets then marks them as used,
    // so screens below that read window insets do not pad for the same bars again.
    NavHost(
        navController = controller,
        startDestination = Route.Home,
        modifier = Modifier.fillMaxSize().padding(pv).consumeWindowInsets(pv),
    ) {
        // Every destination goes through gated with the same session and controller, so each
        // screen is wrapped by it before it is shown.
        gated<Route.Home>(session, controller) { e -> homeContent(session, controller, e) }
        // 页面尚未建成的 tab 先挂占位页;其注册行在 AppNavHostPending.kt,建成后移回此处替换占位
        gated<Route.Discovery>(session, controller) { Placeholder("行业", "DiscoveryScreen") }
        gated<Route.Chat>(session, controller) { Placeholder("知小信", "ChatScreen") }
        gated<Route.Watch>(session, controller) { Placeholder("关注", "WatchScreen") }
        gated<Route.Profile>(session, controller) { Placeholder("我的", "ProfileScreen") }
        gated<Route.NewsList>(session, controller) {
            NewsListScreen(onBack = { controller.popBackStack() })
        }
    }
}

/** 按给定偏移把内容上移放置。 */
private fun offsetPlacement(
    placeable: Placeable,
    offset: Int,
    scope: Placeable.PlacementScope,
) = with(scope) { placeable.place(0, -offset) }

/** Tab 选中统一走 switchTab。 */
private fun NavHostController.onTabSelected(tab: Tab) {
    // All tab changes go through switchTab rather than calling navigate directly.
    this.switchTab(tab.route)
}

/**
 * A reselected tab goes through the same switchTab call as a newly selected one.
 */
private fun NavHostController.onTabReselected(tab: Tab) {
    this.switchTab(tab.route)
}

@Composable private fun homeContent(session: Session, nav: NavHostController, entry: NavBackStackEntry) {
    HomeScreen(
        session = session,
        onSearch = { nav.navigate(Route.PatentSearch()) },
        onNewsList = { nav.navigate(Route.NewsList) },
        onNotifications = { nav.navigate(Route.Notifications("system")) },
        onCapability = { cap ->
            when (cap) {
                // Tab destinations go through switchTab, while the other capabilities push a new
                // screen. Capabilities not listed here do nothing.
                Capability.WATCH -> nav.switchTab(Route.Watch)
                Capability.AI -> nav.switchTab(Route.Chat)
                // PATENT_EVAL and TRANSFORM open the same "patent" report landing.
                Capability.PATENT_EVAL, Capability.TRANSFORM -> nav.navigate(Route.ReportLanding("patent"))
                Capability.ENTERPRISE_EVAL -> nav.navigate(Route.ReportLanding("entity"))
                Capability.RANKINGS -> nav.navigate(Route.Rankings)
                Capability.MY_PATENTS -> nav.navigate(Route.MyPatents)
                else -> Unit
            }
        },
        onIntelAll = { nav.navigate(Route.Notifications("intel")) },
        onEntityIntel = { org -> nav.navigate(Route.Notifications("intel", org)) },
    )
}

// Moves to a top-level tab, saving and restoring the state of the tabs' back stacks.
private fun NavHostController.switchTab(route: Route) {
    navigate(route) {
        // Pops everything above the start destination while saving that stack, so reopening the
        // tab restores it instead of rebuilding it.
        popUpTo(graph.startDestinationId) { saveState = true }
        // Re-selecting the current tab reuses the existing entry instead of stacking a duplicate.
        launchSingleTop = true
        // Restores the state saved for this route by an earlier switch. Without it, the target tab
        // always opens fresh.
        restoreState = true
    }
}

// Bottom navigation bar: a curved cradle behind the bar, a row of tab items,
// and the raised AI tab button sitting in the cradle.
@Composable
private fun AppNavHostBottomBar(
    showBottomBar: Boolean,
    destination: NavDestination?,
    controller: NavHostController,
) {
    // The bar appears only while the current destination, or any parent graph of it, matches a tab
    // route. Before the graph has a destination it is null, so the bar stays hidden.
            if (!showBottomBar) return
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
                                onClick = { controller.switchTab(tab.route) },
                                icon = {},
                                colors = NavigationBarItemDefaults.colors(
                                    indicatorColor = Color.Transparent,
                                ),
                            )
                        } else {
                            val icon = if (selected) tab.iconFilled else tab.icon
                            NavigationBarItem(
                                selected = selected,
                                onClick = { controller.switchTab(tab.route) },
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
                    isSelected = destination?.hierarchy?.any { it.hasRoute(Route.Chat::class) } == true,
                    onClick = { controller.switchTab(Route.Chat) },
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(
                            top = DsSize.aiTabCenter - DsSize.aiTab / 2f,
                        ),
                )
            }
}

/**
 * Circular raised button for the AI tab; the caller supplies the selection state.
 */
@Composable
private fun AiTabButton(
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    FloatingActionButton(
        onClick = onClick,
        modifier =
            modifier
                .size(DsSize.aiTab)
                .semantics {
                    // Tab semantics with a selected state let accessibility services announce this
                    // round button as a tab in the bar, not as a plain action.
                    selected = isSelected
                    role = Role.Tab
                },
        shape = CircleShape,
        containerColor = colors.ph,
        contentColor = colors.onPh,
        elevation = FloatingActionButtonDefaults.elevation(DsSize.aiTabLift),
    ) {
        Text(text = "AI")
    }
}

/** 占位界面：在内容区居中显示标题与提示。 */
@Composable
private fun Placeholder(
    title: String,
    hint: String,
) {
    Box(
        modifier = Modifier.fillMaxSize().padding(DsSpace.margin),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(DsSpace.row),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                color = DsTheme.colors.ink,
                style = MaterialTheme.typography.titleLarge,
            )
            // A fixed second line is always appended below the caller's hint.
            Text(
                text = "$hint\n尚未复刻",
                color = DsTheme.colors.ink3,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** 当前目的地及其所有上级导航图（沿 parent 向上）。 */
private val NavDestination.hierarchy: Sequence<NavDestination>
    get() = generateSequence(this) { it.parent }

/**
 * 注册路由 [T] 的目的地：当该路由需要登录时，内容被 [AuthGate] 包裹；
 * 否则直接渲染 [content]。
 */
private inline fun <reified T : Route> NavGraphBuilder.gated(
    session: Session,
    navController: NavHostController,
    noinline content: @Composable (NavBackStackEntry) -> Unit,
) {
    // The auth check runs on each entry's decoded route, so one destination type can be gated for
    // some argument values and open for others.
    composable<T> { entry ->
        if (entry.toRoute<T>().requiresAuth) {
            // The navigate callback is remembered per controller, so AuthGate gets the same lambda
            // across recompositions and a new one only when the controller changes.
            val onNavigate = remember(navController) { { kind: AgreementKind -> navController.navigate(Route.Agreement(kind.name)) } }
            AuthGate(session, onNavigate) {
                content(entry)
            }
        } else {
            content(entry)
        }
    }
}
