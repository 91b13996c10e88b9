package com.raldania.ipsnap.ui.nav

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.DiscoveryLocate
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.theme.DsTheme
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
    @DrawableRes val iconSel: Int,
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
                navController = navController,
            )
        },
    ) { padding ->
        AppNavHostContent(
            session = session,
            prefs = prefs,
            onAppearanceChange = onAppearanceChange,
            discoveryLocate = discoveryLocate,
            navController = navController,
            padding = padding,
        )
    }
}
