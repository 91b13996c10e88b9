/*
 * Renders the Home destination and wraps its content in AuthGate only when the route's
 * requiresAuth flag is set. The class implements the composable destination lambda type, so an
 * instance can be passed directly as a Navigation Compose destination's content.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.AuthGate

class GatedHomeDestination(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Decodes the entry's arguments as Route.Home, so this class must be registered only for
        // that destination.
        val requiresAuth = backStackEntry.toRoute<Route.Home>().requiresAuth
        if (requiresAuth) {
            AuthGate(
                session = session,
                onNavigateToAgreement = { kind ->
                    navController.navigate(Route.Agreement(kind.name))
                },
            ) {
                content(backStackEntry)
            }
        } else {
            // Without the flag, content renders directly and the session is never consulted.
            content(backStackEntry)
        }
    }
}
