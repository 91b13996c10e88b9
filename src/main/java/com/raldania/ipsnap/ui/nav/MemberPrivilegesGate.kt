/*
 * Draws a MemberPrivileges destination: the route decoded from the back stack entry decides
 * whether content is called directly or wrapped for AuthGate together with the session and an
 * agreement navigation callback.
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

class MemberPrivilegesGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val route = entry.toRoute<Route.MemberPrivileges>()
        if (route.requiresAuth) {
            // Routes that need a login are shown behind the auth gate
            val onAgreement = remember(navController) {
                { kind: AgreementKind -> navController.navigate(Route.Agreement(kind.name)) }
            }
            AuthGate(session, onAgreement, MemberPrivilegesGateContent(content, entry))
        } else {
            content(entry)
        }
    }
}
