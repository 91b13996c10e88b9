/*
 * Decides for each back-stack entry whether Novelty content must pass an authentication gate. The
 * entry is decoded into Route.Novelty and checked with requiresAuth, and the content is then shown
 * inside AuthGate or directly.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.AuthGate

private class NoveltyGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // toRoute decodes the entry's arguments, so this gate must only be attached to a Novelty
        // destination.
        val route: Route.Novelty = entry.toRoute()
        if (route.requiresAuth) {
            // Inside the gate, an agreement request from AuthGate pushes Route.Agreement with
            // kind.name onto navController. The entry reaches content unchanged either way.
            AuthGate(
                session = session,
                onAgreement = { kind -> navController.navigate(Route.Agreement(kind.name)) },
            ) { content(entry) }
        } else content(entry)
    }
}
