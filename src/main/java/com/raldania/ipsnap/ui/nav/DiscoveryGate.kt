/*
 * Same gate as the dashboard one, for destinations whose arguments decode as Route.Discovery. That
 * route's requiresAuth flag decides whether content is wrapped in AuthGate or shown directly, and
 * the animation scope is ignored.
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

@Composable
internal fun DiscoveryGate(
    session: Session,
    navController: NavHostController,
    content: @Composable (NavBackStackEntry) -> Unit,
): @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, backStackEntry ->
    if (backStackEntry.toRoute<Route.Discovery>().requiresAuth) {
        // Remembered per navController, so AuthGate receives a stable callback across
        // recompositions.
        val openAgreement = remember(navController) { DiscoveryGateAgreement(navController) }
        AuthGate(session = session, onAgreement = openAgreement, content = {
            DiscoveryGateContent(
                content = content,
                backStackEntry = backStackEntry,
            )()
        })
    } else {
        // Ungated path: content renders directly with the same entry.
        DiscoveryGateContent(
            content = content,
            backStackEntry = backStackEntry,
        )()
    }
}
