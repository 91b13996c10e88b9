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
 * Gate-then-dispatch lambda for [Route.Watch]. The wrapped content
 * composable is invoked directly when the route doesn't require auth;
 * otherwise it is rendered inside an [AuthGate], which may navigate to the
 * agreement screen.
 */
internal class WatchGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Arguments come from this entry, so requiresAuth can differ between navigations to the
        // same destination.
        val route = entry.toRoute<Route.Watch>()
        if (!route.requiresAuth) {
            content(entry)
        } else {
            // Remembered so AuthGate receives one stable callback across recompositions; recreated
            // only if navController changes.
            val onAgreementsPending = remember(navController) {
                WatchGateNavigate(navController)
            }
            // Content renders only through the gate in this branch.
            AuthGate(session = session, onAgreement = onAgreementsPending) {
                WatchGateContent(content, entry).Content()
            }
        }
    }
}
