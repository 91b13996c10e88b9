/*
 * Guards the PDF preview screen: each entry is decoded as Route.PdfPreview, and requiresAuth
 * selects either AuthGate wrapping, with agreement links routed to Route.Agreement, or plain
 * rendering.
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
 * PDF 预览（`Route.PdfPreview`）的登录鉴权闸门。requiresAuth 为 true 时内容由 [AuthGate] 包裹，
 * 协议链接跳转 [Route.Agreement]；为 false 时直接显示内容。
 */
internal class PdfPreviewGate(
    private val session: Session,
    private val navController: NavHostController,
    private val content: @Composable (NavBackStackEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Re-read on every composition from the entry's arguments, so the branch always follows
        // that entry's route.
        if (entry.toRoute<Route.PdfPreview>().requiresAuth) {
            val onAgreement = remember(navController) { { kind: AgreementKind ->
                navController.navigate(Route.Agreement(kind.name))
            } }
            AuthGate(session, onAgreement) { content(entry) }
        } else {
            // Without the flag, content renders directly and no agreement callback is built.
            content(entry)
        }
    }
}
