package com.raldania.ipsnap.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.AuthGate

/**
 * Wraps [content] in [AuthGate] when the destination requires a login; public destinations
 * see [content] directly. The gate's callback opens the agreement screen for the chosen kind.
 */
class PoolCompareGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Decodes the entry's arguments as PoolCompare, so this wrapper must be registered only
        // for that destination.
        val route = entry.toRoute<Route.PoolCompare>()
        if (route.requiresAuth) {
            AuthGate(
                session,
                remember(navController) { PoolCompareGateNavigate(navController) },
            ) { PoolCompareGateContent(content, entry).Show() }
        } else {
            content(entry)
        }
    }
}
