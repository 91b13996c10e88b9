/*
 * Builds the app's navigation graph from typed Route objects and wires each screen's callbacks to
 * the shared NavHostController. The five main destinations are built by helper functions that
 * receive the session, the controller and the back stack entry. Other screens are declared inline
 * and mostly close with popBackStack. Routes that carry arguments are decoded from their back
 * stack entry with toRoute.
 */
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
        // Keyed on Unit, so it runs on first composition and is not repeated on recomposition. If
        // Koin has no Notifier definition, getOrNull yields null and no request is made.
        org.koin.core.context.GlobalContext.get().getOrNull<com.raldania.ipsnap.core.Notifier>()
            ?.requestPermission()
    }
    // startRoute defaults to Home, so Splash appears only when the caller passes it as the start.
    NavHost(
        navController = nav,
        startDestination = startRoute,
        modifier = modifier,
    ) {
        composable<Route.Home> { e -> homeDestination(session, nav, e) }
        composable<Route.Patent> { e -> patentDestination(session, nav, e) }
        composable<Route.Chat> { e -> chatDestination(session, nav, e) }
        composable<Route.Watch> { e -> watchDestination(session, nav, e) }
        // Profile is the only destination that gets prefs and onSelected, which lets it report a
        // chosen route back to the caller.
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
            SplashScreen(onFinished = {
                nav.navigate(Route.Home) { popUpTo(0) }
            })
        }
        composable<Route.Login> {
            LoginScreen(onClose = { nav.popBackStack() })
        }
        composable<Route.RegisterAndPhoneBind> { e ->
            val a = e.toRoute<Route.RegisterAndPhoneBind>()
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
            // Login is pushed on top of this screen, so closing it with popBackStack returns here.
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
