/*
 * Each invocation pushes a new Agreement destination, built from kind.name, onto the nav
 * controller's back stack.
 */
package com.raldania.ipsnap.ui.nav

import androidx.navigation.NavHostController
import com.raldania.ipsnap.core.AgreementKind

internal class WatchGateNavigate(
    private val navController: NavHostController,
) : (AgreementKind) -> Unit {
    override fun invoke(kind: AgreementKind) {
        navController.navigate(Route.Agreement(kind.name))
    }
}
