// 待接入的导航注册(构建不含此文件,见 src-excludes.txt)。
// 下列 gated<...> 注册行原在 AppNavHost.kt 的 AppNavHostContent(NavHost 构建块内),其目标页面尚未建成;
// 页面建成后把对应行连同其 xxxContent 辅助函数移回 AppNavHostContent(tab 页替换其 Placeholder 注册),
// 全部移回后删除本文件。
package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.DiscoveryLocate
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.chat.ChatScreen
import com.raldania.ipsnap.feature.discovery.DiscoveryScreen
import com.raldania.ipsnap.feature.discovery.NodeDashboardScreen
import com.raldania.ipsnap.feature.discovery.RankingBoardScreen
import com.raldania.ipsnap.feature.discovery.RankingsScreen
import com.raldania.ipsnap.feature.enterprise.BenchmarkScreen
import com.raldania.ipsnap.feature.enterprise.EnterpriseDetailScreen
import com.raldania.ipsnap.feature.enterprise.TalentsScreen
import com.raldania.ipsnap.feature.enterprise.TechInnovationScreen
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
import com.raldania.ipsnap.feature.profile.AboutScreen
import com.raldania.ipsnap.feature.profile.AgreementScreen
import com.raldania.ipsnap.feature.profile.FeedbackScreen
import com.raldania.ipsnap.feature.profile.HelpCenterScreen
import com.raldania.ipsnap.feature.profile.ProfileScreen
import com.raldania.ipsnap.feature.reports.MyReportsScreen
import com.raldania.ipsnap.feature.reports.PdfPreviewScreen
import com.raldania.ipsnap.feature.reports.ReportKind
import com.raldania.ipsnap.feature.reports.ReportLandingScreen
import com.raldania.ipsnap.feature.watch.AddRivalScreen
import com.raldania.ipsnap.feature.watch.MyPatentsScreen
import com.raldania.ipsnap.feature.watch.PoolComparePickerScreen
import com.raldania.ipsnap.feature.watch.PoolCompareResultScreen
import com.raldania.ipsnap.feature.watch.WatchScreen

/** AppNavHostContent 中待移回的注册行;参数与 AppNavHostContent 同名。 */
private fun NavGraphBuilder.pendingDestinations(
    controller: NavHostController,
    session: Session,
    prefs: AppPrefs,
    onAppearanceChange: (String) -> Unit,
    locate: DiscoveryLocate,
) {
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
        gated<Route.Profile>(session, controller) { e -> profileContent(session, prefs, onAppearanceChange, controller, e) }
        gated<Route.PatentSearch>(session, controller) { e -> patentSearchContent(session, controller, e) }
        gated<Route.PatentDetail>(session, controller) { e -> patentDetailContent(session, controller, e) }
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

@Composable private fun chatContent(session: Session, nav: NavHostController, entry: NavBackStackEntry) {
    ChatScreen(
        session = session,
        onMemberCenter = { nav.navigate(Route.MemberCenter()) },
        onLogin = { nav.navigate(Route.Login) },
    )
}

@Composable private fun watchContent(session: Session, nav: NavHostController, entry: NavBackStackEntry) {
    // The flag lives in this entry's saved state and defaults to false. WatchScreen resets it
    // through onWatchUpdatedConsumed, so each true value is handled only once.
    val watchAdded by entry.savedStateHandle.getStateFlow("watch_added", false).collectAsStateWithLifecycle()
    // Benchmark keeps at most five peers, passed as one comma-joined string. For example, peers
    // a..f become "a,b,c,d,e".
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

@Composable private fun profileContent(
    session: Session, prefs: AppPrefs, onSelected: (Route) -> Unit,
    nav: NavHostController, entry: NavBackStackEntry,
) {
    ProfileScreen(
        session = session,
        prefs = prefs,
        onSelected = onSelected,
        onLogin = { nav.navigate(Route.Login) },
        onOrderCenter = { nav.navigate(Route.OrderCenter) },
        onMyReports = { nav.navigate(Route.MyReports) },
        onMemberCenter = { nav.navigate(Route.MemberCenter()) },
        onMemberPrivileges = { nav.navigate(Route.MemberPrivileges) },
        onNotificationSettings = { nav.navigate(Route.NotificationSettings) },
        onAbout = { nav.navigate(Route.About) },
    )
}

/**
 * Each entry below adapts one destination: it reads its route arguments and turns the screen's
 * callbacks into navigation, with back always popping the stack.
 */
@Composable
private fun patentSearchContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    // toRoute decodes the typed arguments stored in this entry, so this must only be called for an
    // entry whose route is Route.PatentSearch.
    val args = entry.toRoute<Route.PatentSearch>()
    PatentSearchScreen(
        session = session,
        onBack = { controller.popBackStack() },
        onPatentClick = { pid -> controller.navigate(Route.PatentDetail(pid)) },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        initialQuery = args.query,
        initialPatentee = args.patentee,
    )
}

@Composable
private fun patentDetailContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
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
private fun memberPrivilegesContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    MemberPrivilegesScreen(
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        onPrivilegeCompare = { id -> controller.navigate(Route.PrivilegeCompare(id)) },
    )
}

@Composable
private fun benchmarkContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    val args = entry.toRoute<Route.Benchmark>()
    // Blank input gives no names. Pieces that are empty or only whitespace are dropped, so "a,,b"
    // gives [a, b]; other pieces keep their spaces, so "a, b" gives ["a", " b"].
    val orgnames = if (args.orgnames.isBlank()) emptyList() else args.orgnames.split(",").filter { it.isNotBlank() }
    BenchmarkScreen(
        orgnames = orgnames,
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
    )
}

@Composable
private fun nodeDashboardContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    val args = entry.toRoute<Route.NodeDashboard>()
    NodeDashboardScreen(
        axis = args.axis, code = args.code, title = args.title,
        dbScope = args.dbScope, legacy = args.legacy,
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        onLogin = { controller.navigate(Route.Login) },
        onRefresh = { },
    )
}

@Composable
private fun valuationContent(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    val args = entry.toRoute<Route.Valuation>()
    ValuationScreen(
        pns = args.pns, isan = args.isan,
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        onEnterpriseClick = { ccn -> controller.navigate(Route.EnterpriseDetail(ccn)) },
    )
}

/**
 * Saved-state key through which the claim screen tells [MyPatentsScreen] that a claim was
 * finished: the claim screen writes `true` onto the previous back stack entry's
 * [androidx.lifecycle.SavedStateHandle], and the my patents entry resets it to `false`
 * once handled.
 */
private const val ClaimFinished = "claim_finished"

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
    // Only the enum's name string goes into the route.
    val onAgreement: (AgreementKind) -> Unit = {
        controller.navigate(Route.Agreement(it.name))
    }
    AboutScreen(session = session, onBack = onBack, onHelpCenter = onHelpCenter, onFeedback = onFeedback, onAgreement = onAgreement)
}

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

@Composable
private fun myPatentsContent(
    session: Session,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    // The flag is read as state from this entry's own SavedStateHandle, where the claim screen
    // writes it. It starts false and is collected only while this entry's lifecycle is active.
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
    val onPoolCompare: (String) -> Unit = {
        controller.navigate(Route.PoolCompare(it))
    }
    val onMemberCenter: () -> Unit = {
        controller.navigate(Route.MemberCenter())
    }
    // Writes false back to the key so a single finished claim is handled once and is not seen
    // again when this entry's state is next collected.
    val onClaimFinishedReset: () -> Unit = {
        entry.savedStateHandle[ClaimFinished] = false
    }
    MyPatentsScreen(session = session, onBack = onBack, onPatentDetail = onPatentDetail, onClaim = onClaim, onPoolCompare = onPoolCompare, onMemberCenter = onMemberCenter, claimFinished = claimFinished, onClaimFinishedHandled = onClaimFinishedReset)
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
    val onBack: () -> Unit = {
        controller.popBackStack()
    }
    // Cancel pops exactly like back. The claim screen receives them as separate callbacks.
    val onCancel: () -> Unit = {
        controller.popBackStack()
    }
    val onMemberCenter: () -> Unit = {
        controller.navigate(Route.MemberCenter())
    }
    val onLogin: () -> Unit = {
        controller.navigate(Route.Login)
    }
    ClaimScreen(session = session, onBackWithResult = onBackWithResult, onBack = onBack, onCancel = onCancel, onMemberCenter = onMemberCenter, onLogin = onLogin)
}

@Composable
private fun reportLandingContent(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    // Route arguments are decoded from the back stack entry, so they survive recreation.
    val args = backStackEntry.toRoute<Route.ReportLanding>()
    // Only the exact string "entity" selects ENTITY. Any other value, including an unexpected one,
    // falls back to PATENT.
    val kind = if (args.kind == "entity") ReportKind.ENTITY else ReportKind.PATENT
    ReportLandingScreen(
        kind = kind,
        prefill = args.prefill,
        session = session,
        onBack = { navController.popBackStack() },
        onNavigateMyReports = { navController.navigate(Route.MyReports) },
        onNavigateMemberCenter = { navController.navigate(Route.MemberCenter(it)) },
        onNavigateValuation = { pn, z -> navController.navigate(Route.Valuation(pn, z)) },
        onNavigateTechInnovation = { navController.navigate(Route.TechInnovation(it)) },
        onOpenPdf = { url, title -> navController.navigate(Route.PdfPreview(url, title)) },
        onOpenAgreement = { kind: AgreementKind -> navController.navigate(Route.Agreement(kind.name)) },
    )
}

@Composable
private fun enterpriseDetailContent(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    val args = backStackEntry.toRoute<Route.EnterpriseDetail>()
    // Watch goes through switchTab rather than a plain navigate, so it opens as a top-level tab
    // instead of being pushed above this detail screen.
    EnterpriseDetailScreen(
        orgName = args.orgName,
        session = session,
        onBack = { navController.popBackStack() },
        onNavigateReportLanding = { navController.navigate(Route.ReportLanding("entity", it)) },
        onNavigateTalents = { navController.navigate(Route.Talents(it)) },
        onNavigateBenchmark = { navController.navigate(Route.Benchmark(it)) },
        onNavigatePatentSearch = { navController.navigate(Route.PatentSearch(name = it)) },
        onLogin = { navController.navigate(Route.Login) },
        onNavigateMemberCenter = { navController.navigate(Route.MemberCenter()) },
        onNavigateWatch = { navController.switchTab(Route.Watch) },
        creditCode = args.creditCode,
    )
}

@Composable
private fun techInnovationContent(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    val args = backStackEntry.toRoute<Route.TechInnovation>()
    TechInnovationScreen(
        orgName = args.orgName,
        session = session,
        onBack = { navController.popBackStack() },
        onOpenPatent = { navController.navigate(Route.PatentDetail(it)) },
        onNavigateMemberCenter = { navController.navigate(Route.MemberCenter()) },
    )
}

@Composable
private fun talentsContent(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    val args = backStackEntry.toRoute<Route.Talents>()
    TalentsScreen(
        orgName = args.orgName,
        session = session,
        onBack = { navController.popBackStack() },
        onNavigateMemberCenter = { navController.navigate(Route.MemberCenter()) },
    )
}
