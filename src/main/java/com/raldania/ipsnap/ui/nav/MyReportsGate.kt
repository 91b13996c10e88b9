/*
 * Wraps the my-reports screen in AuthGate only when needed: each entry is decoded as
 * Route.MyReports, requiresAuth picks the branch, and AuthGate's agreement callback is turned into
 * navigation to Route.Agreement.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.AuthGate

/**
 * 「我的报表」（`Route.MyReports`）的登录鉴权闸门。[Route.MyReports.requiresAuth] 为 true 时内容由 [AuthGate] 包裹，
 * 协议链接跳转 [Route.Agreement]；为 false 时直接显示内容。
 */
internal class MyReportsGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The flag comes from this entry's own arguments, so one gate instance handles both
        // authenticated and open entries.
        if (entry.toRoute<Route.MyReports>().requiresAuth) {
            val onAgreement = remember(navController) { { kind: AgreementKind ->
                navController.navigate(Route.Agreement(kind.name))
            } }
            AuthGate(session, onAgreement) { content(entry) }
        } else {
            // Unwrapped path; content still receives the entry unchanged.
            content(entry)
        }
    }
}
