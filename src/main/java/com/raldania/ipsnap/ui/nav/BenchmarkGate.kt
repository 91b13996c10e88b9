/*
 * Wraps the benchmark screen in AuthGate only when needed: the entry is decoded as
 * Route.Benchmark, its requiresAuth flag chooses the branch, and agreement taps navigate to
 * Route.Agreement using the kind's name.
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
 * 个人定价（`Route.Benchmark`）的登录鉴权闸门。requiresAuth 为 true 时内容由 [AuthGate] 包裹，
 * 协议链接跳转 [Route.Agreement]；为 false 时直接显示内容。
 */
internal class BenchmarkGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        if (entry.toRoute<Route.Benchmark>().requiresAuth) {
            // Keyed on navController, so recomposition reuses the same callback instead of giving
            // AuthGate a new lambda each time.
            val onAgreement = remember(navController) { { kind: AgreementKind ->
                navController.navigate(Route.Agreement(kind.name))
            } }
            AuthGate(session, onAgreement) { content(entry) }
        } else {
            // The same entry reaches content unwrapped, so the screen itself never branches on
            // auth.
            content(entry)
        }
    }
}
