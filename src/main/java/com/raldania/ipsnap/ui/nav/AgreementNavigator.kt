package com.raldania.ipsnap.ui.nav

import androidx.navigation.NavHostController

import com.raldania.ipsnap.core.AgreementKind

/** Routes an `onNavigateToAgreement` callback into a `Route.Agreement` for the given kind */
class AgreementNavigator(
    private val navController: NavHostController,
) : (AgreementKind) -> Unit {
    /**
     * Uses the enum constant's name, so renaming an AgreementKind constant changes the route
     * argument.
     */
    override fun invoke(kind: AgreementKind) {
        navController.navigate(Route.Agreement(kind.name))
    }
}
