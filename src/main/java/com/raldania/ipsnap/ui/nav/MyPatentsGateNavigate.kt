package com.raldania.ipsnap.ui.nav

import androidx.navigation.NavHostController
import com.raldania.ipsnap.core.AgreementKind

/** Opens an agreement by name — the agreement route carries just the kind. */
class MyPatentsGateNavigate(private val navController: NavHostController) : (AgreementKind) -> Unit {
    /**
     * Only the kind's name travels in the route, so the agreement screen must turn it back into a
     * kind.
     */
    override fun invoke(kind: AgreementKind) {
        navController.navigate(Route.Agreement(kind.name))
    }
}
