package com.raldania.ipsnap.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.chat.ChatScreen
import com.raldania.ipsnap.feature.home.Capability
import com.raldania.ipsnap.feature.home.HomeScreen
import com.raldania.ipsnap.feature.profile.ProfileScreen
import com.raldania.ipsnap.feature.watch.WatchScreen

@Composable
fun AppNavHost(
    nav: NavHostController,
    session: Session,
    prefs: AppPrefs,
    padding: PaddingValues,
    onSelected: (Route) -> Unit,
    modifier: Modifier = Modifier,
    startRoute: Route = Route.Home
) {
    // 启动后请求一次系统通知权限
    LaunchedEffect(Unit) {
        // getOrNull yields null when no Notifier is registered, so the permission request is
        // skipped instead of throwing. LaunchedEffect(Unit) runs again only if AppNavHost leaves
        // and re-enters composition, not on recomposition.
        org.koin.core.context.GlobalContext.get().getOrNull<com.raldania.ipsnap.core.Notifier>()
            ?.requestPermission()
    }
    // startRoute defaults to Home, so Splash appears only when the caller passes Route.Splash.
    NavHost(
        navController = nav,
        startDestination = startRoute,
        modifier = modifier,
    ) {
        composable<Route.Home> { e -> homeDestination(session, nav, e) }
        composable<Route.Patent> { e -> patentDestination(session, nav, e) }
        composable<Route.Chat> { e -> chatDestination(session, nav, e) }
        composable<Route.Watch> { e -> watchDestination(session, nav, e) }
        composable<Route.Profile> { e ->
            profileDestination(
                session,
                prefs,
                onSelected,
                nav,
                e
            )
        }

        // --- Onboarding ---
        composable<Route.Splash> {
            // popUpTo(0) clears the whole back stack, so Back from Home does not return to Splash.
            SplashScreen(onFinished = {
                nav.navigate(Route.Home) { popUpTo(0) }
            })
        }
        // Login is pushed on top of whichever screen asked for it, and popBackStack here returns
        // to that screen.
        composable<Route.Login> {
            LoginScreen(onClose = { nav.popBackStack() })
        }
        composable<Route.RegisterAndPhoneBind> { e ->
            val a = e.toRoute<Route.RegisterAndPhoneBind>()
            // Finishing registration clears the stack the same way as Splash, so Back cannot reach
            // the registration form again.
            RegisterAndPhoneBindScreen(
                tempToken = a.tempToken,
                nickname = a.nickname,
                account = a.account,
                onBack = { nav.popBackStack() },
                onDone = { nav.navigate(Route.Home) { popUpTo(0) } },
            )
        }

        // --- Pushed modals ---
        composable<Route.PatentSearch> {
            PatentSearchScreen(onClose = { nav.popBackStack() })
        }
        composable<Route.MyPatents> {
            MyPatentsScreen(session = session, onBack = { nav.popBackStack() }, onLogin = { nav.navigate(Route.Login) })
        }
        composable<Route.Rankings> {
            RankingScreen(onBack = { nav.popBackStack() })
        }
        composable<Route.MemberPrivileges> {
            MemberPrivilegesScreen(session = session, onBack = { nav.popBackStack() }, onLogin = { nav.navigate(Route.Login) })
        }
        composable<Route.NewsList> {
            NewsScreen(onBack = { nav.popBackStack() }, onOpenArticle = { nav.navigate(Route.ArticleDetail(it)) })
        }
        // toRoute rebuilds the typed route from the entry's arguments, so the article id survives
        // back stack restoration.
        composable<Route.ArticleDetail> { e ->
            CmsArticleDetailScreen(articleId = e.toRoute<Route.ArticleDetail>().articleId, onBack = { nav.popBackStack() })
        }
        composable<Route.ReportLanding> { e ->
            ReportLandingScreen(session = session, type = e.toRoute<Route.ReportLanding>().type, onBack = { nav.popBackStack() })
        }
        composable<Route.MyReports> {
            MyReportsScreen(onBack = { nav.popBackStack() })
        }
        composable<Route.Notifications> { e ->
            val a = e.toRoute<Route.Notifications>()
            NotificationsScreen(type = a.type, credit = a.credit, onBack = { nav.popBackStack() })
        }
        composable<Route.Discovery> {
            DiscoveryScreen(onBack = { nav.popBackStack() })
        }
        composable<Route.AddRival> { e ->
            AddRivalScreen(
                session = session,
                onBack = { nav.popBackStack() },
                onAdded = { nav.switchTab(Route.Watch); nav.getBackStackEntry(Route.Home).savedStateHandle["watch_added"] = true },
                onOpenDiscovery = { nav.switchTab(Route.Discovery) },
            )
        }
    }
}

@Composable private fun homeDestination(session: Session, nav: NavHostController, entry: NavBackStackEntry) {
    HomeScreen(
        session = session,
        onPatentSearch = { nav.navigate(Route.PatentSearch()) },
        onNews = { nav.navigate(Route.NewsList) },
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
        onIntelNotifications = { nav.navigate(Route.Notifications("intel")) },
        onOrgIntel = { org -> nav.navigate(Route.Notifications("intel", org)) },
    )
}

@Composable private fun chatDestination(session: Session, nav: NavHostController, entry: NavBackStackEntry) {
    ChatScreen(
        session = session,
        onMemberCenter = { nav.navigate(Route.MemberCenter()) },
        onLogin = { nav.navigate(Route.Login) },
    )
}

@Composable private fun watchDestination(session: Session, nav: NavHostController, entry: NavBackStackEntry) {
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

@Composable private fun profileDestination(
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
