/*
 * Chooses what to render from the session's login state, recomposing when that state changes.
 */
package com.raldania.ipsnap.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.auth.LoginScreen

/**
 * 已登录时展示 content，否则展示登录页；onAgreement 原样交给 LoginScreen。
 */
@Composable
fun AuthGate(
    session: Session,
    onAgreement: ((AgreementKind) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Collection is lifecycle-aware, so state updates are only collected while the owner is at
    // least started.
    val state by session.state.collectAsStateWithLifecycle()
    // Only isLoggedIn decides the branch.
    if (state.isLoggedIn) content() else LoginScreen(onAgreement = onAgreement)
}
