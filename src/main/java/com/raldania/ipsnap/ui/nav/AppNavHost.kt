/*
 * Builds the app's navigation shell. It is a Scaffold whose content is a NavHost that registers
 * every type-safe Route, and whose bottom bar is a custom curved bar with a raised circular AI
 * button. The current back stack entry drives both parts: its destination hierarchy decides
 * whether the bar is shown and which tab is highlighted. Every destination is registered through
 * gated, which decodes the route and wraps the page in AuthGate when that route requires login.
 * Per-route helpers turn screen callbacks into navigate, popBackStack or switchTab calls. One-shot
 * results pass through the previous entry's SavedStateHandle, from AddRival to Watch and from
 * Claim to MyPatents, and the receiving screen clears the flag once it has handled it.
 */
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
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
import com.raldania.ipsnap.feature.chat.ChatScreen
import com.raldania.ipsnap.feature.enterprise.BenchmarkScreen
import com.raldania.ipsnap.feature.enterprise.EnterpriseDetailScreen
import com.raldania.ipsnap.feature.enterprise.TalentsScreen
import com.raldania.ipsnap.feature.enterprise.TechInnovationScreen
import com.raldania.ipsnap.feature.discovery.DiscoveryScreen
import com.raldania.ipsnap.feature.discovery.NodeDashboardScreen
import com.raldania.ipsnap.feature.discovery.RankingBoardScreen
import com.raldania.ipsnap.feature.discovery.RankingsScreen
import com.raldania.ipsnap.feature.home.Capability
import com.raldania.ipsnap.feature.home.HomeScreen
import com.raldania.ipsnap.feature.home.NewsListScreen
import com.raldania.ipsnap.feature.member.MemberPrivilegesScreen
import com.raldania.ipsnap.feature.member.OrderCenterScreen
import com.raldania.ipsnap.feature.member.PrivilegeCompareScreen
import com.raldania.ipsnap.feature.notifications.NotificationCenterScreen
import com.raldania.ipsnap.feature.notifications.NotificationSettingsScreen
import com.raldania.ipsnap.feature.notifications.NotificationTarget
import com.raldania.ipsnap.feature.notifications.NotificationsViewModel
import com.raldania.ipsnap.feature.onboarding.ClaimScreen
import com.raldania.ipsnap.feature.patents.NoveltyCheckScreen
import com.raldania.ipsnap.feature.patents.PatentDetailScreen
import com.raldania.ipsnap.feature.patents.PatentSearchScreen
import com.raldania.ipsnap.feature.patents.ValuationScreen
import com.raldania.ipsnap.feature.reports.MyReportsScreen
import com.raldania.ipsnap.feature.reports.PdfPreviewScreen
import com.raldania.ipsnap.feature.reports.ReportKind
import com.raldania.ipsnap.feature.reports.ReportLandingScreen
import com.raldania.ipsnap.feature.profile.AboutScreen
import com.raldania.ipsnap.feature.profile.AgreementScreen
import com.raldania.ipsnap.feature.profile.FeedbackScreen
import com.raldania.ipsnap.feature.profile.HelpCenterScreen
import com.raldania.ipsnap.feature.profile.ProfileScreen
import com.raldania.ipsnap.feature.watch.AddRivalScreen
import com.raldania.ipsnap.feature.watch.MyPatentsScreen
import com.raldania.ipsnap.feature.watch.PoolComparePickerScreen
import com.raldania.ipsnap.feature.watch.PoolCompareResultScreen
import com.raldania.ipsnap.feature.watch.WatchScreen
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
 * Describes one bottom-bar tab. route is what switchTab navigates to. kclass is the route's class,
 * which is needed because destination matching uses hasRoute with a KClass rather than comparing
 * route instances. icon and iconFilled are drawable IDs for the unselected and selected states.
 */
private class Tab(
    val route: Route,
    val label: String,
    @DrawableRes val icon: Int,
    @DrawableRes val iconFilled: Int,
    val kclass: KClass<*>,
)

/**
 * Tab order here is the bar's order. Chat is third of five, so its empty slot sits exactly under
 * the centered AI button. Each entry's kclass must match its route, or bar visibility and
 * highlighting break for that tab. Chat reuses one icon for both states because its bar item never
 * draws an icon.
 */
private val TABS = listOf(
    Tab(Route.Home, "首页", R.drawable.ic_tab_home, R.drawable.ic_tab_home_filled, Route.Home::class),
    Tab(Route.Discovery, "行业", R.drawable.ic_tab_discovery, R.drawable.ic_tab_discovery_filled, Route.Discovery::class),
    Tab(Route.Chat, "知小信", R.drawable.ic_tab_ai, R.drawable.ic_tab_ai, Route.Chat::class),
    Tab(Route.Watch, "关注", R.drawable.ic_tab_watch, R.drawable.ic_tab_watch_filled, Route.Watch::class),
    Tab(Route.Profile, "我的", R.drawable.ic_tab_profile, R.drawable.ic_tab_profile_filled, Route.Profile::class),
)

/**
 * Root composable of the shell. It observes the back stack, works out whether a tab destination is
 * on screen, and hands the same NavHostController to the bottom bar and to the route content so
 * both react to the same navigation. The controller defaults to one remembered here.
 */
@Composable
fun AppNavHost(
    session: Session,
    prefs: AppPrefs,
    onAppearanceChange: (String) -> Unit,
    discoveryLocate: DiscoveryLocate,
    navController: NavHostController = rememberNavController(),
) {
    /**
     * Backed by a State, so every navigation recomposes this function with the new entry. The
     * entry is null until the graph has set its start destination; destination is then null, and
     * the bar stays hidden.
     */
    val entry by navController.currentBackStackEntryAsState()
    val destination = entry?.destination
    // 当前 destination（或其任一父级）属于某个 tab 时才显示底部导航
    val showBottomBar = destination?.hierarchy?.any { d ->
        TABS.any { tab -> d.hasRoute(tab.kclass) }
    } == true

    val c = DsTheme.colors
    /**
     * A zero insets object for contentWindowInsets. With it, the padding passed to the content
     * lambda covers only the bottom bar's reported height, which excludes the bar's raised strip
     * (see the layout step in AppNavHostBottomBar).
     */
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
    // The start destination is Home, which is also the graph start destination that switchTab pops
    // up to. The NavHost applies the Scaffold padding and then consumes it as insets, so
    // inset-aware modifiers further down do not add the same space a second time.
    NavHost(
        navController = controller,
        startDestination = Route.Home,
        modifier = Modifier.fillMaxSize().padding(pv).consumeWindowInsets(pv),
    ) {
        gated<Route.Home>(session, controller) { e -> homeContent(session, controller, e) }
        // The domain callback reuses NodeDashboard with the fixed axis "domain" and passes only a
        // code and a name, so the other NodeDashboard arguments take their route defaults.
        gated<Route.Discovery>(session, controller) {
            DiscoveryScreen(
                onSearch = { q -> controller.navigate(Route.PatentSearch(q)) },
                onOpenNode = { axis, code, name, parent, root ->
                    controller.navigate(Route.NodeDashboard(axis, code, name, parent, root))
                },
                onOpenDomain = { code, zname ->
                    controller.navigate(Route.NodeDashboard("domain", code, zname))
                },
                onUpgrade = { controller.navigate(Route.MemberCenter()) },
                session = session,
            )
        }
        gated<Route.Chat>(session, controller) { e -> chatContent(session, controller, e) }
        gated<Route.Watch>(session, controller) { e -> watchContent(session, controller, e) }
        gated<Route.Profile>(session, controller) { e -> profileContent(session, prefs, onAppearanceChange, controller, e) }
        // Login is a pushed page, not a tab. Finishing pops it, so the user returns to whichever
        // page opened it, for example EnterpriseDetail, Watch or Chat.
        gated<Route.Login>(session, controller) {
            com.raldania.ipsnap.feature.auth.LoginScreen(
                onDone = { controller.popBackStack() },
                onAgreement = { k -> controller.navigate(Route.Agreement(k.name)) },
            )
        }
        gated<Route.Agreement>(session, controller) { e ->
            val r = e.toRoute<Route.Agreement>()
            // The kind travels as the enum's name string. AgreementKind.of maps it back and yields
            // null for a string it cannot map.
            val kind = AgreementKind.of(r.kind)
            if (kind == null) {
                // The pop runs inside LaunchedEffect(Unit), so it happens once after composition
                // rather than during it. An unmappable kind therefore leaves the page immediately
                // without rendering anything.
                LaunchedEffect(Unit) { controller.popBackStack() }
            } else {
                AgreementScreen(kind = kind, onBack = { controller.popBackStack() })
            }
        }
        gated<Route.About>(session, controller) { e -> aboutContent(session, controller, e) }
        gated<Route.HelpCenter>(session, controller) {
            HelpCenterScreen(onBack = { controller.popBackStack() })
        }
        gated<Route.Feedback>(session, controller) { e -> feedbackContent(prefs, controller, e) }
        gated<Route.PatentSearch>(session, controller) { e -> patentSearchContent(session, controller, e) }
        gated<Route.PatentDetail>(session, controller) { e -> patentDetailContent(session, controller, e) }
        gated<Route.Valuation>(session, controller) { e -> valuationContent(session, controller, e) }
        gated<Route.Novelty>(session, controller) {
            NoveltyCheckScreen(
                onBack = { controller.popBackStack() },
                onOpenPatent = { pid -> controller.navigate(Route.PatentDetail(pid)) },
            )
        }
        gated<Route.NewsList>(session, controller) {
            NewsListScreen(onBack = { controller.popBackStack() })
        }
        gated<Route.NodeDashboard>(session, controller) { e -> nodeDashboardContent(session, controller, e) }
        gated<Route.Rankings>(session, controller) {
            RankingsScreen(
                onBack = { controller.popBackStack() },
                onOpenBoard = { code -> controller.navigate(Route.RankingBoard(code)) },
            )
        }
        // The board code is read from the route. The geo locate callback leaves through switchTab,
        // which saves the current stack and shows the Discovery tab's own stack instead of pushing
        // Discovery on top of the ranking pages.
        gated<Route.RankingBoard>(session, controller) { e ->
            val code = e.toRoute<Route.RankingBoard>().board
            RankingBoardScreen(
                boardCode = code,
                onBack = { controller.popBackStack() },
                onOpenEnterprise = { name -> controller.navigate(Route.EnterpriseDetail(name)) },
                onOpenNode = { axis, c, n -> controller.navigate(Route.NodeDashboard(axis, c, n)) },
                onLocateGeo = { isoCode, cityName ->
                    // 请求地图定位后切到「发现」tab
                    locate.request("geo", listOf(isoCode), cityName)
                    controller.switchTab(Route.Discovery)
                },
            )
        }
        gated<Route.MyPatents>(session, controller) { e -> myPatentsContent(session, controller, e) }
        // preselect is forwarded unchanged. The picker's chosen pids are joined with commas
        // because the result route carries them as a single string.
        gated<Route.PoolCompare>(session, controller) { e ->
            val preselect = e.toRoute<Route.PoolCompare>().preselect
            PoolComparePickerScreen(
                preselect = preselect,
                onBack = { controller.popBackStack() },
                onCompare = { pids -> controller.navigate(Route.PoolCompareResult(pids.joinToString(","))) },
            )
        }
        gated<Route.PoolCompareResult>(session, controller) { e ->
            // pids 以逗号串编码;此处还原并过滤空串
            val raw = e.toRoute<Route.PoolCompareResult>().pids
            // Example: "p1,,p2" splits to ["p1","","p2"] and filters to ["p1","p2"]. An empty
            // string splits to [""] and yields an empty list.
            val pids = raw.split(",").filter { it.isNotBlank() }
            PoolCompareResultScreen(pids = pids, onBack = { controller.popBackStack() })
        }
        // In this graph only watchContent navigates here, so previousBackStackEntry is the Watch
        // entry. The "watch_added" key written below must match the key watchContent collects. The
        // callback itself does not pop; leaving the page goes through onBack.
        gated<Route.AddRival>(session, controller) {
            AddRivalScreen(
                onBack = { controller.popBackStack() },
                onWatchAdded = {
                    // 通知上一页:已加入关注
                    controller.previousBackStackEntry?.savedStateHandle?.set("watch_added", true)
                },
                onOpenMember = { controller.navigate(Route.MemberCenter()) },
            )
        }
        gated<Route.Claim>(session, controller) { e -> claimContent(session, controller, e) }
        gated<Route.Notifications>(session, controller) { e ->
            val r = e.toRoute<Route.Notifications>()
            // "system" and "intel" are the scope strings used by callers in this file. Any other
            // string, including a misspelled one, opens the ALL scope. entity carries the
            // organization filter that Home's entity intel callback sets.
            val startScope = when (r.scope) {
                "system" -> NotificationsViewModel.Scope.SYSTEM
                "intel" -> NotificationsViewModel.Scope.INTEL
                else -> NotificationsViewModel.Scope.ALL
            }
            NotificationCenterScreen(
                scope = startScope,
                onBack = { controller.popBackStack() },
                entity = r.entity,
                onOpen = { target ->
                    when (target) {
                        is NotificationTarget.Enterprise ->
                            controller.navigate(Route.EnterpriseDetail(target.orgName))
                        // Opening the intel stream pushes another Notifications page with scope
                        // "intel" instead of changing the current page. Back therefore returns to
                        // the scope shown before.
                        NotificationTarget.IntelStream ->
                            controller.navigate(Route.Notifications(scope = "intel"))
                        NotificationTarget.MyPatents ->
                            controller.navigate(Route.MyPatents)
                        NotificationTarget.MyReports ->
                            controller.navigate(Route.MyReports)
                        NotificationTarget.OrderCenter ->
                            controller.navigate(Route.OrderCenter)
                        NotificationTarget.MemberCenter ->
                            controller.navigate(Route.MemberCenter())
                    }
                },
                onEnterprise = { orgName -> controller.navigate(Route.EnterpriseDetail(orgName)) },
            )
        }
        gated<Route.NotificationSettings>(session, controller) {
            NotificationSettingsScreen(onBack = { controller.popBackStack() })
        }
        // tier preselects a membership tier. Most callers push MemberCenter() with no tier; report
        // landing passes the tier its upgrade callback supplies.
        gated<Route.MemberCenter>(session, controller) { e ->
            val r = e.toRoute<Route.MemberCenter>()
            com.raldania.ipsnap.feature.member.MemberCenterScreen(
                onBack = { controller.popBackStack() },
                preselectTier = r.tier,
                onAgreement = { k -> controller.navigate(Route.Agreement(k.name)) },
                onCompare = { t -> controller.navigate(Route.PrivilegeCompare(t)) },
            )
        }
        gated<Route.MemberPrivileges>(session, controller) { e -> memberPrivilegesContent(session, controller, e) }
        gated<Route.PrivilegeCompare>(session, controller) { e ->
            PrivilegeCompareScreen(
                tier = e.toRoute<Route.PrivilegeCompare>().tier,
                onBack = { controller.popBackStack() },
            )
        }
        gated<Route.OrderCenter>(session, controller) {
            OrderCenterScreen(onBack = { controller.popBackStack() })
        }
        gated<Route.MyReports>(session, controller) {
            MyReportsScreen(
                onBack = { controller.popBackStack() },
                onOpenPdf = { url, title -> controller.navigate(Route.PdfPreview(url = url, title = title)) },
            )
        }
        gated<Route.PdfPreview>(session, controller) { e ->
            val r = e.toRoute<Route.PdfPreview>()
            PdfPreviewScreen(url = r.url, title = r.title, onBack = { controller.popBackStack() })
        }
        gated<Route.ReportLanding>(session, controller) { e -> reportLandingContent(session, controller, e) }
        gated<Route.Benchmark>(session, controller) { e -> benchmarkContent(session, controller, e) }
        gated<Route.EnterpriseDetail>(session, controller) { e -> enterpriseDetailContent(session, controller, e) }
        gated<Route.TechInnovation>(session, controller) { e -> techInnovationContent(session, controller, e) }
        gated<Route.Talents>(session, controller) { e -> talentsContent(session, controller, e) }
    }
}

/**
 * Opens the patent or entity report flow. The route's prefill is handed to the screen as given by
 * the page that opened it, and the upgrade callback forwards the screen's tier to MemberCenter.
 */
@Composable
private fun reportLandingContent(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    val args = backStackEntry.toRoute<Route.ReportLanding>()
    // Any kind other than "entity" opens the patent report, including the "patent" string that
    // Home and PatentDetail pass.
    val kind = if (args.kind == "entity") ReportKind.ENTITY else ReportKind.PATENT
    ReportLandingScreen(
        kind = kind,
        prefill = args.prefill,
        session = session,
        onBack = { navController.popBackStack() },
        onOpenReports = { navController.navigate(Route.MyReports) },
        onUpgrade = { navController.navigate(Route.MemberCenter(it)) },
        onValuation = { pn, z -> navController.navigate(Route.Valuation(pn, z)) },
        onEnterprise = { navController.navigate(Route.TechInnovation(it)) },
        onOpenPdf = { url, title -> navController.navigate(Route.PdfPreview(url, title)) },
        onAgreement = { kind: AgreementKind -> navController.navigate(Route.Agreement(kind.name)) },
    )
}

@Composable
private fun benchmarkContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    val args = entry.toRoute<Route.Benchmark>()
    // The blank check skips splitting an empty string. The filter drops empty pieces left by
    // doubled or trailing commas; for example, "a,b," gives ["a","b"].
    val orgnames = if (args.orgnames.isBlank()) emptyList() else args.orgnames.split(",").filter { it.isNotBlank() }
    BenchmarkScreen(
        orgnames = orgnames,
        session = session,
        onBack = { controller.popBackStack() },
        onUpgrade = { controller.navigate(Route.MemberCenter()) },
    )
}

@Composable
private fun enterpriseDetailContent(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    // creditCode is an optional second key from the route. Watch passes it together with the name,
    // while the other callers in this file pass only the name. Managing watches switches to the
    // Watch tab rather than pushing it, so that tab's saved stack is restored.
    val args = backStackEntry.toRoute<Route.EnterpriseDetail>()
    EnterpriseDetailScreen(
        orgName = args.orgName,
        session = session,
        onBack = { navController.popBackStack() },
        onReportLanding = { navController.navigate(Route.ReportLanding("entity", it)) },
        onTalents = { navController.navigate(Route.Talents(it)) },
        onBenchmark = { navController.navigate(Route.Benchmark(it)) },
        onPatents = { navController.navigate(Route.PatentSearch(patentee = it)) },
        onLogin = { navController.navigate(Route.Login) },
        onUpgrade = { navController.navigate(Route.MemberCenter()) },
        onManageWatch = { navController.switchTab(Route.Watch) },
        creditCode = args.creditCode,
    )
}

@Composable
private fun techInnovationContent(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    // The organization name from the route is the only argument. Patents opened here push
    // PatentDetail on top of this page.
    val args = backStackEntry.toRoute<Route.TechInnovation>()
    TechInnovationScreen(
        orgName = args.orgName,
        session = session,
        onBack = { navController.popBackStack() },
        onOpenPatent = { navController.navigate(Route.PatentDetail(it)) },
        onUpgrade = { navController.navigate(Route.MemberCenter()) },
    )
}

@Composable
private fun talentsContent(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    // The talents page takes only the organization name that EnterpriseDetail's talents callback
    // put in the route.
    val args = backStackEntry.toRoute<Route.Talents>()
    TalentsScreen(
        orgName = args.orgName,
        session = session,
        onBack = { navController.popBackStack() },
        onUpgrade = { navController.navigate(Route.MemberCenter()) },
    )
}

/** 按给定偏移把内容上移放置。 */
private fun offsetPlacement(
    placeable: Placeable,
    offset: Int,
    scope: Placeable.PlacementScope,
) = with(scope) { placeable.place(0, -offset) }

/** Tab 选中统一走 switchTab。 */
private fun NavHostController.onTabSelected(tab: Tab) {
    this.switchTab(tab.route)
}

private fun NavHostController.onTabReselected(tab: Tab) {
    this.switchTab(tab.route)
}

/**
 * Collects the one-shot flag that AddRival writes onto this entry's SavedStateHandle. WatchScreen
 * reports the flag as handled through onWatchUpdatedConsumed, which sets it back to false so a
 * later return or recomposition does not repeat it.
 */
@Composable private fun watchContent(session: Session, nav: NavHostController, entry: NavBackStackEntry) {
    val watchAdded by entry.savedStateHandle.getStateFlow("watch_added", false).collectAsStateWithLifecycle()
    // The benchmark callback sends at most five peer names; with seven peers, only the first five
    // reach the comma-joined Benchmark route.
    WatchScreen(
        session = session,
        onEnterpriseDetail = { ent, cc -> nav.navigate(Route.EnterpriseDetail(ent, cc)) },
        onBenchmark = { peers -> nav.navigate(Route.Benchmark(peers.take(5).joinToString(","))) },
        onPatentDetail = { id -> nav.navigate(Route.PatentDetail(id)) },
        onLogin = { nav.navigate(Route.Login) },
        onAddRival = { nav.navigate(Route.AddRival) },
        onDiscovery = { nav.switchTab(Route.Discovery) },
        onVipRegister = { nav.navigate(Route.MemberCenter()) },
        watchUpdated = watchAdded,
        onWatchUpdatedConsumed = { entry.savedStateHandle["watch_added"] = false },
    )
}

/**
 * Saved-state key through which the claim screen tells [MyPatentsScreen] that a claim was
 * finished: the claim screen writes `true` onto the previous back stack entry's
 * [androidx.lifecycle.SavedStateHandle], and the my patents entry resets it to `false`
 * once handled.
 */
private const val ClaimFinished = "claim_finished"

/** Reads the claim-finished flag collected from the entry's saved state. */
private fun readClaimFinished(state: State<Boolean>): Boolean = state.value

@Composable
private fun myPatentsContent(
    session: Session,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    // Collected with lifecycle awareness, so this only observes while the entry is at least
    // started. The StateFlow keeps its value, so a true written while the claim page is on top is
    // seen once this entry is shown again.
    val claimFinished = readClaimFinished(state = entry.savedStateHandle.getStateFlow(key = ClaimFinished, initialValue = false).collectAsStateWithLifecycle())
    val onBack: () -> Unit = {
        controller.popBackStack()
    }
    val onPatentDetail: (String) -> Unit = {
        controller.navigate(Route.PatentDetail(it))
    }
    val onClaim: () -> Unit = {
        controller.navigate(Route.Claim)
    }
    // The pool compare argument is whatever MyPatentsScreen passes, and it becomes the picker's
    // preselect.
    val onPoolCompare: (String) -> Unit = {
        controller.navigate(Route.PoolCompare(it))
    }
    val onMemberCenter: () -> Unit = {
        controller.navigate(Route.MemberCenter())
    }
    val onClaimFinishedReset: () -> Unit = {
        entry.savedStateHandle[ClaimFinished] = false
    }
    MyPatentsScreen(session = session, onBack = onBack, onOpenPatent = onPatentDetail, onClaim = onClaim, onCompare = onPoolCompare, onUpgrade = onMemberCenter, claimJustFinished = claimFinished, onClaimConsumed = onClaimFinishedReset)
}

@Composable
private fun claimContent(
    session: Session,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    // Only flags the previous entry; popping is left to the claim screen.
    val onBackWithResult: () -> Unit = {
        controller.previousBackStackEntry?.savedStateHandle?.set(key = ClaimFinished, value = true)
    }
    // onBack and onDone both just pop, so finishing and cancelling look the same on the back
    // stack. MyPatents tells them apart only by the flag that onClaimed sets on its entry.
    val onBack: () -> Unit = {
        controller.popBackStack()
    }
    val onCancel: () -> Unit = {
        controller.popBackStack()
    }
    val onMemberCenter: () -> Unit = {
        controller.navigate(Route.MemberCenter())
    }
    val onLogin: () -> Unit = {
        controller.navigate(Route.Login)
    }
    ClaimScreen(session = session, onClaimed = onBackWithResult, onBack = onBack, onDone = onCancel, onUpgrade = onMemberCenter, onLogin = onLogin)
}

/**
 * Capabilities backed by a tab use switchTab, so that tab's saved stack is reused rather than a
 * duplicate being pushed. The others push pages. Notifications opened from the bell start in the
 * system scope.
 */
@Composable private fun homeContent(session: Session, nav: NavHostController, entry: NavBackStackEntry) {
    HomeScreen(
        session = session,
        onSearch = { nav.navigate(Route.PatentSearch()) },
        onNewsList = { nav.navigate(Route.NewsList) },
        onNotifications = { nav.navigate(Route.Notifications("system")) },
        onCapability = { cap ->
            when (cap) {
                Capability.WATCH -> nav.switchTab(Route.Watch)
                Capability.AI -> nav.switchTab(Route.Chat)
                // Patent evaluation and transform both land on the patent report flow.
                Capability.PATENT_EVAL, Capability.TRANSFORM -> nav.navigate(Route.ReportLanding("patent"))
                Capability.ENTERPRISE_EVAL -> nav.navigate(Route.ReportLanding("entity"))
                Capability.RANKINGS -> nav.navigate(Route.Rankings)
                // Any capability not matched here does nothing when tapped.
                Capability.MY_PATENTS -> nav.navigate(Route.MyPatents)
                else -> Unit
            }
        },
        onIntelAll = { nav.navigate(Route.Notifications("intel")) },
        onEntityIntel = { org -> nav.navigate(Route.Notifications("intel", org)) },
    )
}

/**
 * Chat needs only the membership and login routes; its tab state is kept by switchTab.
 */
@Composable private fun chatContent(session: Session, nav: NavHostController, entry: NavBackStackEntry) {
    ChatScreen(
        session = session,
        onMemberCenter = { nav.navigate(Route.MemberCenter()) },
        onLogin = { nav.navigate(Route.Login) },
    )
}

/**
 * prefs and onAppearanceChange come straight from AppNavHost's caller, so appearance changes are
 * applied outside the navigation shell.
 */
@Composable private fun profileContent(
    session: Session, prefs: AppPrefs, onAppearanceChange: (String) -> Unit,
    nav: NavHostController, entry: NavBackStackEntry,
) {
    ProfileScreen(
        session = session,
        prefs = prefs,
        onAppearanceChange = onAppearanceChange,
        onLogin = { nav.navigate(Route.Login) },
        onOrders = { nav.navigate(Route.OrderCenter) },
        onReports = { nav.navigate(Route.MyReports) },
        onMemberCenter = { nav.navigate(Route.MemberCenter()) },
        onMemberPrivileges = { nav.navigate(Route.MemberPrivileges) },
        onNotificationSettings = { nav.navigate(Route.NotificationSettings) },
        onAbout = { nav.navigate(Route.About) },
    )
}

@Composable
private fun aboutContent(
    session: Session,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    val onBack: () -> Unit = {
        controller.popBackStack()
    }
    val onHelpCenter: () -> Unit = {
        controller.navigate(Route.HelpCenter)
    }
    val onFeedback: () -> Unit = {
        controller.navigate(Route.Feedback)
    }
    // Agreement links pass the kind's enum name as the route string, matching what the Agreement
    // destination decodes with AgreementKind.of.
    val onAgreement: (AgreementKind) -> Unit = {
        controller.navigate(Route.Agreement(it.name))
    }
    AboutScreen(session = session, onBack = onBack, onHelp = onHelpCenter, onFeedback = onFeedback, onAgreement = onAgreement)
}

/**
 * Feedback needs prefs but not the session, so this helper takes prefs in its place.
 */
@Composable
private fun feedbackContent(
    prefs: AppPrefs,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    val onBack: () -> Unit = {
        controller.popBackStack()
    }
    FeedbackScreen(prefs = prefs, onBack = onBack)
}

/**
 * The id the privileges screen supplies becomes the PrivilegeCompare tier argument.
 */
@Composable
private fun memberPrivilegesContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    MemberPrivilegesScreen(
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        onPrivilegeCompare = { id -> controller.navigate(Route.PrivilegeCompare(id)) },
    )
}

@Composable
private fun patentSearchContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    // query and patentee are both optional route arguments. Home opens search with neither,
    // Discovery passes a query, and EnterpriseDetail passes only a patentee.
    val args = entry.toRoute<Route.PatentSearch>()
    PatentSearchScreen(
        session = session,
        onBack = { controller.popBackStack() },
        onPatentClick = { pid -> controller.navigate(Route.PatentDetail(pid)) },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        onNoveltyCheck = { controller.navigate(Route.Novelty) },
        initialQuery = args.query,
        initialPatentee = args.patentee,
    )
}

@Composable
private fun patentDetailContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    // The same patent can lead to a patent report or an entity report; the screen supplies the
    // value used to prefill either one.
    val args = entry.toRoute<Route.PatentDetail>()
    PatentDetailScreen(
        pid = args.pid,
        session = session,
        onBack = { controller.popBackStack() },
        onReportPatent = { p -> controller.navigate(Route.ReportLanding("patent", p)) },
        onReportEntity = { p -> controller.navigate(Route.ReportLanding("entity", p)) },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
    )
}

@Composable
private fun valuationContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    // pns and isan come straight from the route, as set by report landing's valuation callback.
    val args = entry.toRoute<Route.Valuation>()
    ValuationScreen(
        pns = args.pns, isan = args.isan,
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        onEnterprise = { ccn -> controller.navigate(Route.EnterpriseDetail(ccn)) },
    )
}

// Moves to a top-level tab, saving and restoring the state of the tabs' back stacks.
private fun NavHostController.switchTab(route: Route) {
    navigate(route) {
        // Pops everything above the graph start destination (Home) and saves that stack for the
        // tab being left. Example: with [Home, Watch, EnterpriseDetail], switching to Home saves
        // the Watch stack; switching back to Watch restores Watch and EnterpriseDetail on top of
        // Home.
        popUpTo(graph.startDestinationId) { saveState = true }
        // Stops a second copy of the tab from being pushed when it is already on top, for example
        // when the selected tab is tapped again.
        launchSingleTop = true
        // Brings back the stack saved for this route, if one was saved.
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
            // Returning early emits nothing, so the bar takes no space on pages that are not tabs.
            if (!showBottomBar) return
            val surface = DsTheme.colors.sur
            val barModifier = Modifier
                .fillMaxWidth()
                .layout { measurable, constraints ->
                    val p = measurable.measure(constraints)
                    // The bar is measured at full height, including the raised strip that holds
                    // the cradle and the AI button. It reports a height lift pixels smaller and is
                    // placed lift pixels higher, so the strip overlaps the bottom of the content
                    // instead of adding to the Scaffold padding. lift equals rise below and the
                    // NavigationBar's top padding.
                    val lift = DsSize.aiTabRise.roundToPx()
                    layout(p.width, p.height - lift) { p.place(0, -lift) }
                }
                .drawBehind {
                    // Cradle cut into the top edge of the bar around the centered AI tab,
                    // with small eased arcs where the cradle meets the straight edge
                    val radius = DsSize.aiTabCradle.toPx()
                    // Because drawBehind comes after the layout step, it draws over the full
                    // measured size. y = 0 is the top of the raised strip, and y = rise is the
                    // straight top edge of the bar itself.
                    val rise = DsSize.aiTabRise.toPx()
                    val centerY = DsSize.aiTabCenter.toPx()
                    val cx = size.width / 2f
                    val ease = DsSize.aiTabCradleEase.toPx()
                    // dip is how far the cradle circle's center sits below the straight edge,
                    // clamped to the radius. centerY is measured from the strip's top, the same
                    // origin the AI button's padding uses.
                    val dip = (centerY - rise).coerceIn(0f, radius)
                    val outer = radius + ease
                    val inner = dip + ease
                    // Each eased arc is a circle of radius ease resting on the edge, with its
                    // center at y = rise - ease. To touch the cradle circle from outside, its
                    // center must lie radius + ease away. Vertically it lies dip + ease away, so
                    // half² = outer² - inner². Example: radius 30, rise 20, centerY 40 and ease 8
                    // give dip 20, outer 38, inner 28, reach 660 and half about 25.7.
                    val reach = outer * outer - inner * inner
                    val path = Path()
                    path.moveTo(0f, rise)
                    // reach equals (radius - dip)(radius + dip + 2*ease). With a positive radius
                    // and a non-negative ease, it is positive whenever dip is below radius.
                    if (reach > 0f) {
                        val half = sqrt(reach)
                        val easeY = rise - ease
                        // startAngle points from the cradle center toward the left eased circle's
                        // center, up and to the left. In the example above it is about -132.5
                        // degrees, with angles measured clockwise on screen from the positive x
                        // axis.
                        val startAngle = Math.toDegrees(atan2((-inner).toDouble(), (-half).toDouble())).toFloat()
                        // shoulder is the angle from the left eased circle's center toward the
                        // cradle center, where the two circles touch. It is about 47.5 degrees in
                        // the example.
                        val shoulder =
                            Math.toDegrees(atan2(inner.toDouble(), half.toDouble())).toFloat()
                        val shoulderSweep = shoulder - 90f
                        path.lineTo(cx - half, rise)
                        // Starts at 90 degrees, the bottom of the small circle, which is the
                        // current point (cx - half, rise). It sweeps by shoulder - 90, about -42.5
                        // degrees in the example, to the touching point, so the edge bends down
                        // into the cradle without a corner.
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
                        // Mirrors the left shoulder. It starts at 180 - shoulder, facing the
                        // cradle center (about 132.5 degrees in the example), and sweeps shoulder
                        // - 90 back to its bottom point (cx + half, rise) on the straight edge.
                        path.arcTo(
                            Rect(cx + half - ease, easeY - ease, cx + half + ease, easeY + ease),
                            180f - shoulder,
                            90f - (180f - shoulder),
                            false
                        )
                        path.lineTo(size.width, rise)
                    } else {
                        // Under the conditions above, this is reached only when dip equals radius.
                        // half is then 0 and angle is 90 degrees, so the arc starts at 270
                        // degrees, the circle's top point (cx, rise), with zero sweep, and the
                        // edge stays straight.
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
                    // path traces only the top edge. A copy is closed along the bottom corners so
                    // it can be filled.
                    val fill = Path()
                    fill.addPath(path)
                    fill.lineTo(size.width, size.height)
                    fill.lineTo(0f, size.height)
                    fill.close()
                    // The gradient runs from the top of the cradle circle, at alpha 0.72, to
                    // barFade below the straight edge, where it reaches the full surface color.
                    // Below endY the fill stays at that final color.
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
                // Padded down by aiTabRise so its items start at the straight edge. The container
                // is transparent with no tonal elevation, so only the drawn shape shows behind the
                // items.
                NavigationBar(
                    modifier = Modifier.padding(top = DsSize.aiTabRise),
                    containerColor = Color.Transparent,
                    tonalElevation = 0.dp,
                ) {
                    TABS.forEach { tab ->
                        val selected = destination?.hierarchy?.any { it.hasRoute(tab.kclass) } == true
                        // The Chat item keeps its slot so the five items stay evenly spaced. It
                        // shows no icon or label and never reports itself selected; the
                        // AiTabButton drawn over the center slot shows Chat's state instead. A tap
                        // on the slot still switches to Chat.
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
                            // The filled drawable marks the selected tab, and the outline drawable
                            // marks the others.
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
                // Declared after the NavigationBar in the Box, so it draws on top of the empty
                // Chat slot. The top padding aiTabCenter - aiTab/2 puts the button's center at
                // aiTabCenter from the strip's top, the same y as the cradle center, so button and
                // cradle are concentric. Example: aiTabCenter 40 dp and aiTab 56 dp give 12 dp of
                // padding.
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
                    // Exposed to accessibility as a tab with a selection state, since the Chat bar
                    // item underneath has no label and always reports itself unselected.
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
    composable<T> { entry ->
        if (entry.toRoute<T>().requiresAuth) {
            // Remembered per controller, so AuthGate receives the same agreement callback across
            // recompositions instead of a new lambda each time.
            val onNavigate = remember(navController) { { kind: AgreementKind -> navController.navigate(Route.Agreement(kind.name)) } }
            AuthGate(session, onNavigate) {
                content(entry)
            }
        } else {
            content(entry)
        }
    }
}

@Composable
private fun nodeDashboardContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    // Every route field is forwarded to the screen unchanged, including dbScope and legacy, which
    // callers in this file do not set by name.
    val args = entry.toRoute<Route.NodeDashboard>()
    NodeDashboardScreen(
        axis = args.axis, code = args.code, title = args.title,
        dbScope = args.dbScope, legacy = args.legacy,
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        onLogin = { controller.navigate(Route.Login) },
        onSubscribed = { },
    )
}
