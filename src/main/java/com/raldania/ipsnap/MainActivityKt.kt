@file:JvmName("MainActivityKt")

package com.raldania.ipsnap

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.DiscoveryLocate
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.nav.AppNavHost
import kotlinx.coroutines.launch

/**
 * Restores the session before showing the app, ensuring a guest identity exists first.
 *
 * Also refreshes the session whenever the app returns to the foreground: a logged-in user gets
 * a token refresh, otherwise the guest identity is ensured again.
 */
@Composable
fun RootView(
    session: Session,
    prefs: AppPrefs,
    locate: DiscoveryLocate,
    onAppearanceChange: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The Unit key runs this once per entry into composition, not on recomposition. The guest
    // identity is ensured before restore begins.
    LaunchedEffect(Unit) {
        session.ensureGuestIdentity()
        session.restore()
    }
    // Set when the app is stopped, so only a real return to the foreground triggers a refresh.
    var returned by remember { mutableStateOf(false) }
    // ON_RESUME also fires on first launch. Without this flag it would repeat the startup work
    // above.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { returned = true }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (returned) {
            // This is reset at once, so a later resume without a stop does not refresh again.
            returned = false
            // Lifecycle callbacks cannot suspend. The work is cancelled if RootView leaves
            // composition.
            scope.launch {
                if (session.isLoggedIn()) session.refresh() else session.ensureGuestIdentity()
            }
        }
    }
    AppNavHost(
        session = session,
        prefs = prefs,
        onAppearanceChange = onAppearanceChange,
        discoveryLocate = locate,
    )
}
