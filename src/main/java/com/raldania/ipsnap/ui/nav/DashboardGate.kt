/*
 * Produces the composable body for a destination whose back-stack arguments decode as
 * Route.NodeDashboard. It has the (AnimatedContentScope, NavBackStackEntry) shape that a
 * navigation graph destination takes, and it ignores the animation scope. Both branches render
 * content through DashboardGateContent. The gated branch also adds AuthGate and an agreement
 * callback from DashboardGateAgreement.
 */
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
 * Wraps a destination in [AuthGate] when its route requires authentication;
 * otherwise the content is shown directly.
 */
@Composable
internal fun DashboardGate(
    session: Session,
    navController: NavHostController,
    content: @Composable (NavBackStackEntry) -> Unit,
): @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, backStackEntry ->
    if (backStackEntry.toRoute<Route.NodeDashboard>().requiresAuth) {
        // Keyed on navController, so recompositions reuse one callback until the controller
        // changes.
        val openAgreement = remember(navController) { DashboardGateAgreement(navController) }
        AuthGate(session = session, onAgreement = openAgreement, content = {
            DashboardGateContent(
                content = content,
                backStackEntry = backStackEntry,
            )()
        })
    } else {
        // Same content as the gated branch, without AuthGate.
        DashboardGateContent(
            content = content,
            backStackEntry = backStackEntry,
        )()
    }
}
