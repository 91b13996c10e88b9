/*
 * Adds a destination for route type T and decodes each entry into T on composition, so the auth
 * check follows the navigated instance.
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
    // Reified T drives composable<T> and toRoute<T>; content is noinline so this destination
    // lambda can keep it.
    composable<T> { entry ->
        if (entry.toRoute<T>().requiresAuth) {
            // The gate's agreement callback navigates through the same controller to
            // Route.Agreement with the kind's name.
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
