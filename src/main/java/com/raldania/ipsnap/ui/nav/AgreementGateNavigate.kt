/*
 * Turns a navigation controller into a callback that opens the agreement screen for a given
 * agreement kind.
 */
package com.raldania.ipsnap.ui.nav

import androidx.navigation.NavHostController

import com.raldania.ipsnap.core.AgreementKind

class AgreementGateNavigate(
    private val navController: NavHostController,
) : (AgreementKind) -> Unit {
    override fun invoke(kind: AgreementKind) {
        // Only the kind's name goes into the route.
        navController.navigate(Route.Agreement(kind.name))
    }
}
