/*
 * Guards the order-center screen: the entry is decoded as Route.OrderCenter, and requiresAuth
 * decides whether content is rendered inside AuthGate or directly, with agreement links sent to
 * Route.Agreement by the kind's name.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.AuthGate

/**
 * 订单中心（`Route.OrderCenter`）的登录鉴权闸门。[Route.OrderCenter.requiresAuth] 为 true 时内容由 [AuthGate] 包裹，
 * 协议链接跳转 [Route.Agreement]；为 false 时直接显示内容。
 */
internal class OrderCenterGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        if (entry.toRoute<Route.OrderCenter>().requiresAuth) {
            // remember keyed on navController keeps this callback stable across recompositions and
            // rebuilds it only if the controller changes.
            val onAgreement = remember(navController) { { kind: AgreementKind ->
                navController.navigate(Route.Agreement(kind.name))
            } }
            // AuthGate gets the session and callback; content still receives the original entry.
            AuthGate(session, onAgreement) { content(entry) }
        } else {
            content(entry)
        }
    }
}
