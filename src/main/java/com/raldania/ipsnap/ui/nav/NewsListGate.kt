/*
 * Decides for each back-stack entry whether News list content must pass an authentication gate. It
 * decodes the entry into Route.NewsList and checks requiresAuth, then either wraps the content in
 * AuthGate or renders it directly.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.AuthGate

private class NewsListGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // toRoute reads the entry's arguments, so the entry must belong to a NewsList destination.
        val route: Route.NewsList = entry.toRoute()
        if (route.requiresAuth) {
            // While gated, AuthGate's agreement requests navigate to Route.Agreement built from
            // kind.name. Both branches pass the same entry to content.
            AuthGate(
                session = session,
                onAgreement = { kind -> navController.navigate(Route.Agreement(kind.name)) },
            ) { content(entry) }
        } else content(entry)
    }
}
