package com.raldania.ipsnap.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.AuthGate

// Wraps an `AddRival` route in `AuthGate` when its typed `requiresAuth` is true;
// otherwise the route's content is shown directly.
@Composable
internal fun AddRivalGate(
    session: Session,
    navController: NavHostController,
    content: @Composable (NavBackStackEntry) -> Unit,
): @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = gate@{ _, backStackEntry ->
    val route = backStackEntry.toRoute<Route.AddRival>()
    // When `requiresAuth` is false the content renders at once and `AuthGate` is never composed,
    // so this route never opens an agreement screen.
    if (!route.requiresAuth) {
        content(backStackEntry)
        return@gate
    }
    // Keyed on `navController`: the same callback survives recompositions, and a new controller
    // yields a new callback.
    val onNeedAgreement = remember(navController) { AddRivalGateNavigate(navController) }
    AuthGate(
        session = session,
        onAgreement = onNeedAgreement,
        // The route's typed params already ride the `backStackEntry`; the gated
        // content renders against the same entry it would have under a direct
        // (non-gated) show.
        content = AddRivalGateContent(content, backStackEntry),
    )
}
