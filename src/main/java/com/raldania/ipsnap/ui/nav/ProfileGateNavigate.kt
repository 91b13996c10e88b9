/*
 * Opens the agreement screen for the kind AuthGate reports, passing the kind's name as the route
 * argument.
 */
package com.raldania.ipsnap.ui.nav

import androidx.navigation.NavHostController

import com.raldania.ipsnap.core.AgreementKind

internal class ProfileGateNavigate(
    private val navController: NavHostController,
) : (AgreementKind) -> Unit {
    override fun invoke(kind: AgreementKind) {
        navController.navigate(Route.Agreement(kind.name))
    }
}
