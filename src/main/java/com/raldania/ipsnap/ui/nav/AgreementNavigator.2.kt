package com.raldania.ipsnap.ui.nav

import androidx.navigation.NavHostController

import com.raldania.ipsnap.core.AgreementKind

/**
 * Passes the enum constant's name, so renaming an AgreementKind constant changes the route
 * argument.
 */
private class AgreementNavigator(private val navController: NavHostController) {
    operator fun invoke(kind: AgreementKind) {
        navController.navigate(Route.Agreement(kind.name))
    }
}
