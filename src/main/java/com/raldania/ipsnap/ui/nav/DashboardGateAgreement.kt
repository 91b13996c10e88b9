/*
 * Turns an agreement kind into navigation to Route.Agreement, carrying the kind's name as its
 * argument.
 */
package com.raldania.ipsnap.ui.nav

import androidx.navigation.NavHostController
import com.raldania.ipsnap.core.AgreementKind

internal fun DashboardGateAgreement(navController: NavHostController): (AgreementKind) -> Unit {
    return { kind -> navController.navigate(Route.Agreement(kind.name)) }
}
