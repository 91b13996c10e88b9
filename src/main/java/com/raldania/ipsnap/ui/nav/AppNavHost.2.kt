package com.raldania.ipsnap.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Placeable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.toRoute
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.DiscoveryLocate
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.discovery.DiscoveryScreen
import com.raldania.ipsnap.feature.discovery.RankingBoardScreen
import com.raldania.ipsnap.feature.discovery.RankingsScreen
import com.raldania.ipsnap.feature.home.NewsListScreen
import com.raldania.ipsnap.feature.member.OrderCenterScreen
import com.raldania.ipsnap.feature.member.PrivilegeCompareScreen
import com.raldania.ipsnap.feature.notifications.NotificationCenterScreen
import com.raldania.ipsnap.feature.notifications.NotificationSettingsScreen
import com.raldania.ipsnap.feature.notifications.NotificationTarget
import com.raldania.ipsnap.feature.notifications.NotificationsViewModel
import com.raldania.ipsnap.feature.patents.NoveltyCheckScreen
import com.raldania.ipsnap.feature.profile.AgreementScreen
import com.raldania.ipsnap.feature.profile.HelpCenterScreen
import com.raldania.ipsnap.feature.reports.MyReportsScreen
import com.raldania.ipsnap.feature.reports.PdfPreviewScreen
import com.raldania.ipsnap.feature.watch.AddRivalScreen
import com.raldania.ipsnap.feature.watch.PoolComparePickerScreen
import com.raldania.ipsnap.feature.watch.PoolCompareResultScreen

/** 壳子内容区:按 Scaffold 给出的 padding 铺满并消费 insets,挂载全部路由(每页经 gated 包裹)。 */
@Composable
private fun AppNavHostContent(
    controller: NavHostController,
    session: Session,
    prefs: AppPrefs,
    onLoggedOut: (Any?) -> Unit,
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
        gated<Route.Discovery>(session, controller) {
            DiscoveryScreen(
                onSearch = { q -> controller.navigate(Route.PatentSearch(q)) },
                onOpenNode = { axis, code, name, parent, root ->
                    controller.navigate(Route.NodeDashboard(axis, code, name, parent, root))
                },
                onOpenZone = { code, zname ->
                    controller.navigate(Route.NodeDashboard("domain", code, zname))
                },
                onOpenMember = { controller.navigate(Route.MemberCenter()) },
                session = session,
            )
        }
        gated<Route.Chat>(session, controller) { e -> chatContent(session, controller, e) }
        gated<Route.Watch>(session, controller) { e -> watchContent(session, controller, e) }
        gated<Route.Profile>(session, controller) { e -> profileContent(session, prefs, onLoggedOut, controller, e) }
        gated<Route.PatentSearch>(session, controller) { e -> patentSearchContent(session, controller, e) }
        gated<Route.PatentDetail>(session, controller) { e -> patentDetailContent(session, controller, e) }
        gated<Route.NewsList>(session, controller) {
            NewsListScreen(onBack = { controller.popBackStack() })
        }
        gated<Route.Novelty>(session, controller) {
            NoveltyCheckScreen(
                onBack = { controller.popBackStack() },
                onOpenSimilar = { pid -> controller.navigate(Route.PatentDetail(pid)) },
            )
        }
        gated<Route.Login>(session, controller) {
            com.raldania.ipsnap.feature.auth.LoginScreen(
                onBack = { controller.popBackStack() },
                onOpenAgreement = { k -> controller.navigate(Route.Agreement(k.name)) },
            )
        }
        // MemberCenter is also opened with no arguments elsewhere, so tier can be its default
        // value.
        gated<Route.MemberCenter>(session, controller) { e ->
            val r = e.toRoute<Route.MemberCenter>()
            com.raldania.ipsnap.feature.member.MemberCenterScreen(
                onBack = { controller.popBackStack() },
                targetTier = r.tier,
                onOpenAgreement = { k -> controller.navigate(Route.Agreement(k.name)) },
                onOpenPrivilegeCompare = { t -> controller.navigate(Route.PrivilegeCompare(t)) },
            )
        }
        gated<Route.MemberPrivileges>(session, controller) { e -> memberPrivilegesContent(session, controller, e) }
        gated<Route.PrivilegeCompare>(session, controller) { e ->
            PrivilegeCompareScreen(
                tier = e.toRoute<Route.PrivilegeCompare>().tier,
                onBack = { controller.popBackStack() },
            )
        }
        gated<Route.Agreement>(session, controller) { e ->
            val r = e.toRoute<Route.Agreement>()
            // The kind travels as its enum name (k.name) and is mapped back here. A null result
            // means the name was not recognised.
            val kind = AgreementKind.of(r.kind)
            if (kind == null) {
                // Popping inside LaunchedEffect(Unit) runs it once, after composition. Calling
                // popBackStack directly here would repeat it on every recomposition. An
                // unrecognised agreement kind renders nothing and leaves the page.
                LaunchedEffect(Unit) { controller.popBackStack() }
            } else {
                AgreementScreen(kind = kind, onBack = { controller.popBackStack() })
            }
        }
        gated<Route.OrderCenter>(session, controller) {
            OrderCenterScreen(onBack = { controller.popBackStack() })
        }
        gated<Route.MyReports>(session, controller) {
            MyReportsScreen(
                onBack = { controller.popBackStack() },
                onPreview = { url, title -> controller.navigate(Route.PdfPreview(url = url, title = title)) },
            )
        }
        gated<Route.PdfPreview>(session, controller) { e ->
            val r = e.toRoute<Route.PdfPreview>()
            PdfPreviewScreen(url = r.url, title = r.title, onBack = { controller.popBackStack() })
        }
        gated<Route.Benchmark>(session, controller) { e -> benchmarkContent(session, controller, e) }
        gated<Route.NodeDashboard>(session, controller) { e -> nodeDashboardContent(session, controller, e) }
        gated<Route.Valuation>(session, controller) { e -> valuationContent(session, controller, e) }
        gated<Route.NotificationSettings>(session, controller) {
            NotificationSettingsScreen(onBack = { controller.popBackStack() })
        }
        gated<Route.About>(session, controller) { e -> aboutContent(session, controller, e) }
        gated<Route.HelpCenter>(session, controller) {
            HelpCenterScreen(onBack = { controller.popBackStack() })
        }
        gated<Route.Feedback>(session, controller) { e -> feedbackContent(prefs, controller, e) }
        gated<Route.MyPatents>(session, controller) { e -> myPatentsContent(session, controller, e) }
        gated<Route.PoolCompare>(session, controller) { e ->
            val preselect = e.toRoute<Route.PoolCompare>().preselect
            PoolComparePickerScreen(
                preselectSelf = preselect,
                onBack = { controller.popBackStack() },
                onCompare = { pids -> controller.navigate(Route.PoolCompareResult(pids.joinToString(","))) },
            )
        }
        gated<Route.PoolCompareResult>(session, controller) { e ->
            // pids 以逗号串编码;此处还原并过滤空串
            val raw = e.toRoute<Route.PoolCompareResult>().pids
            // This undoes the comma join done when navigating here. An empty string splits to a
            // single blank entry, which the filter drops, giving an empty list. For example "a,,b"
            // becomes [a, b]. Ids that contain a comma would be split apart.
            val pids = raw.split(",").filter { it.isNotBlank() }
            PoolCompareResultScreen(pids = pids, onBack = { controller.popBackStack() })
        }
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
        gated<Route.Rankings>(session, controller) {
            RankingsScreen(
                onBack = { controller.popBackStack() },
                onOpenBoard = { code -> controller.navigate(Route.RankingBoard(code)) },
            )
        }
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
                    switchTab(controller, Route.Discovery)
                },
            )
        }
        gated<Route.ReportLanding>(session, controller) { e -> reportLandingContent(session, controller, e) }
        gated<Route.EnterpriseDetail>(session, controller) { e -> enterpriseDetailContent(session, controller, e) }
        gated<Route.TechInnovation>(session, controller) { e -> techInnovationContent(session, controller, e) }
        gated<Route.Talents>(session, controller) { e -> talentsContent(session, controller, e) }
        gated<Route.Notifications>(session, controller) { e ->
            val r = e.toRoute<Route.Notifications>()
            // Any scope other than "system" or "intel", including a missing one, opens the full
            // list.
            val startScope = when (r.scope) {
                "system" -> NotificationsViewModel.Scope.SYSTEM
                "intel" -> NotificationsViewModel.Scope.INTEL
                else -> NotificationsViewModel.Scope.ALL
            }
            NotificationCenterScreen(
                scope = startScope,
                onBack = { controller.popBackStack() },
                entityTitle = r.entity,
                onRedirect = { target ->
                    when (target) {
                        is NotificationTarget.Enterprise ->
                            controller.navigate(Route.EnterpriseDetail(target.orgName))
                        // This pushes a new notifications entry scoped to "intel" on top of the
                        // current one instead of changing the scope in place.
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
                onOpenEnterprise = { orgName -> controller.navigate(Route.EnterpriseDetail(orgName)) },
            )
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
    switchTab(this, tab.route)
}

/**
 * A reselected tab goes through the same switchTab call as a newly selected one.
 */
private fun NavHostController.onTabReselected(tab: Tab) {
    switchTab(this, tab.route)
}
