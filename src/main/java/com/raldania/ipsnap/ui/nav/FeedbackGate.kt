/*
 * Reads the Feedback route from a back-stack entry and either shows its screen directly or wraps
 * it in AuthGate. In the wrapped case, AuthGate gets a callback that opens an agreement screen.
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
 * [Route.Feedback] 的 [AuthGate] 包装。路由需要登录时经 [AuthGate] 显示内容，否则直接显示。
 */
class FeedbackGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Reads the entry's arguments as Route.Feedback to get its requiresAuth flag.
        val route = entry.toRoute<Route.Feedback>()
        if (!route.requiresAuth) {
            content(entry)
            return
        }
        // The callback is keyed on navController, so it is rebuilt only when the controller
        // changes. It passes kind.name because Route.Agreement takes a string, not the enum.
        val onAgreement: (AgreementKind) -> Unit = remember(navController) {
            { kind -> navController.navigate(Route.Agreement(kind.name)) }
        }
        AuthGate(session, onAgreement) { content(entry) }
    }
}
