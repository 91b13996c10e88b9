package com.raldania.ipsnap.ui.nav

import androidx.navigation.NavHostController

import com.raldania.ipsnap.core.AgreementKind

// Opens the agreement screen for the kind `AuthGate` asks for.
internal class ClaimGateNavigate(
    private val navController: NavHostController,
) : (AgreementKind) -> Unit {
    /**
     * Passes `kind.name` as the route argument; each call pushes another `Agreement` entry.
     */
    override fun invoke(kind: AgreementKind) = navController.navigate(Route.Agreement(kind.name))
}
