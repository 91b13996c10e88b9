/*
 * Adds a destination for route type T whose gating is decided on every composition from the
 * entry's decoded arguments, so it follows the instance that was navigated to.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute

import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.AuthGate

/**
 * 注册 [T] 的 composable：route 要求登录时用 [AuthGate] 包住内容，其余直接渲染。
 */
private inline fun <reified T : Route> NavGraphBuilder.gated(
        session: Session,
        navController: NavHostController,
        noinline content: @Composable (NavBackStackEntry) -> Unit,
) {
    // Reified T lets composable<T> and toRoute<T> resolve the route type; content is noinline
    // because this stored lambda captures it.
    composable<T> { entry ->
        if (entry.toRoute<T>().requiresAuth) {
            // Confirming an agreement pushes Route.Agreement on the same controller, carrying the
            // kind's name.
            AuthGate(
                    session = session,
                    onConfirmAgreement = { kind -> navController.navigate(Route.Agreement(kind.name)) },
            ) {
                content(entry)
            }
        } else {
            content(entry)
        }
    }
}
