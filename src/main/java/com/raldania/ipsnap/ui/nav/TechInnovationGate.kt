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
 * Gate-then-dispatch lambda for [Route.TechInnovation]. The wrapped content
 * composable is invoked directly when the route doesn't require auth;
 * otherwise it is rendered inside an [AuthGate], which may navigate to the
 * agreement screen.
 */
internal class TechInnovationGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Arguments are decoded from this back stack entry, so requiresAuth is decided per
        // navigation rather than fixed for the destination.
        val route = entry.toRoute<Route.TechInnovation>()
        if (!route.requiresAuth) {
            content(entry)
        } else {
            // Remembered so AuthGate gets the same callback across recompositions; it is rebuilt
            // only when navController changes.
            val onAgreementsPending = remember(navController) {
                TechInnovationGateNavigate(navController)
            }
            // Content renders only through the gate here.
            AuthGate(session = session, onAgreement = onAgreementsPending) {
                TechInnovationGateContent(content, entry).Content()
            }
        }
    }
}
