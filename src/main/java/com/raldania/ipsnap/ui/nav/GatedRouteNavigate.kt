package com.raldania.ipsnap.ui.nav

import androidx.navigation.NavHostController

import com.raldania.ipsnap.core.AgreementKind

/**
 * Agreement callback for the auth gate: navigates to the [Route.Agreement]
 * screen for the [AgreementKind] the gate reports.
 */
internal class GatedRouteNavigate(
    private val navController: NavHostController,
) : (AgreementKind) -> Unit {
    override fun invoke(kind: AgreementKind) {
        // The route argument is the constant's name, so renaming an AgreementKind constant changes
        // what gets passed.
        navController.navigate(Route.Agreement(kind.name))
    }
}
