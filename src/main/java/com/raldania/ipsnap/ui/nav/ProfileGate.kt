/*
 * Decides how the profile destination is composed. It decodes the entry into its typed route; when
 * that route requires authentication, the content goes to AuthGate with the session and a callback
 * that opens the agreement screen, otherwise the content is composed directly.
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
 * Destination body for [Route.Profile]: shows [content] behind [AuthGate]
 * when the route requires authentication, otherwise shows it directly.
 */
internal class ProfileGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // requiresAuth is read from this entry's arguments, so gating is decided per navigation,
        // not per destination.
        val route = entry.toRoute<Route.Profile>()
        if (route.requiresAuth) {
            // Remembered per controller so recompositions reuse one callback instance.
            val onRequestAgreement =
                remember(navController) { ProfileGateNavigate(navController) }
            AuthGate(
                session = session,
                onRequestAgreement = onRequestAgreement,
                content = ProfileGateContent(content, entry),
            )
        } else {
            content(entry)
        }
    }
}
