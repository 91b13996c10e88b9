package com.raldania.ipsnap.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.AuthGate

// Wraps a `Rankings` route in `AuthGate` keyed on the route's own typed
// `requiresAuth`. A `true` route is gated; a `false` route is shown directly,
// with no `AuthGate` wrapper.
@Composable
internal fun RankingsGate(
    session: Session,
    navController: NavHostController,
    content: @Composable (NavBackStackEntry) -> Unit,
): @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = gate@{ _, backStackEntry ->
    val route = backStackEntry.toRoute<Route.Rankings>()
    // Checked before `remember`, so an ungated route never builds the navigate callback.
    if (!route.requiresAuth) {
        // Shown ungated — no `AuthGate`, no `Agreement` route.
        content(backStackEntry)
        // Returning here keeps the gated branch below from composing as well.
        return@gate
    }
    // The route's typed params already ride the `backStackEntry`; the gated
    // content reads them off it.
    val onNeedAgreement = remember(navController) { RankingsGateNavigate(navController) }
    // The gated content gets the same entry the ungated branch passes; a new callback follows only
    // from a new `navController`.
    AuthGate(
        session = session,
        onAgreement = onNeedAgreement,
        content = RankingsGateContent(content, backStackEntry),
    )
}
