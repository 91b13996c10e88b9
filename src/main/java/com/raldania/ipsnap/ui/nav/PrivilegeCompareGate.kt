/*
 * Draws a PrivilegeCompare destination, choosing per back stack entry between calling content
 * directly and handing AuthGate the session, a remembered PrivilegeCompareGateNavigate callback
 * and a PrivilegeCompareGateContent wrapper.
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

class PrivilegeCompareGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // toRoute decodes this entry's arguments into Route.PrivilegeCompare; its requiresAuth
        // flag alone picks the branch below.
        val route = entry.toRoute<Route.PrivilegeCompare>()
        if (route.requiresAuth) {
            // Routes that need a login are shown behind the auth gate
            val onAgreement = remember(navController) { PrivilegeCompareGateNavigate(navController) }
            AuthGate(session, onAgreement, PrivilegeCompareGateContent(content, entry))
        } else {
            content(entry)
        }
    }
}
