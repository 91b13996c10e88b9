/*
 * Starts the app's one Compose screen and sets it up. It installs the splash screen, registers
 * session.handleUnauthorized with the auth-failure relay, and picks light or dark theme from the
 * stored appearance preference. Its injected dependencies go to RootView, whose callback updates
 * the appearance state so the theme recomposes at once.
 */
package com.raldania.ipsnap

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.AuthFailureRelay
import com.raldania.ipsnap.core.DiscoveryLocate
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.theme.IpsnapTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var session: Session
    @Inject lateinit var prefs: AppPrefs
    @Inject lateinit var authFailure: AuthFailureRelay
    @Inject lateinit var discoveryLocate: DiscoveryLocate

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash screen library requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        authFailure.install { session.handleUnauthorized() }
        setContent {
            // rememberSaveable keeps the chosen appearance across configuration changes and reads
            // prefs only on first composition.
            val appearance = rememberSaveable { mutableStateOf(prefs.appearance) }
            // Any value other than "light" or "dark" follows the system setting.
            val dark = when (appearance.value) {
                "light" -> false
                "dark" -> true
                else -> isSystemInDarkTheme()
            }
            IpsnapTheme(darkTheme = dark) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    RootView(session, prefs, discoveryLocate) { appearance.value = it }
                }
            }
        }
    }
}
