package com.raldania.ipsnap.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/** The active DS palette, provided by [IpsnapTheme]; defaults to the light palette. */
val LocalDsColors = staticCompositionLocalOf { DsLightColors }

/**
 * Starts from Material's default light or dark scheme, so roles not overridden here keep
 * Material's defaults.
 */
private fun schemeOf(d: DsColors, dark: Boolean): ColorScheme =
    (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = d.ph, onPrimary = d.onPh, primaryContainer = d.accentSoft, onPrimaryContainer = d.ink,
        surface = d.sur, onSurface = d.ink, onSurfaceVariant = d.ink2, surfaceVariant = d.sur2,
        background = d.bg, onBackground = d.ink,
        // Every surface step is flat `sur`, except surfaceContainer which takes `bg`.
        surfaceContainerLowest = d.sur, surfaceContainerLow = d.sur, surfaceContainer = d.bg, surfaceContainerHigh = d.sur,
        surfaceContainerHighest = d.sur, surfaceBright = d.sur, surfaceDim = d.sur,
        error = d.coral, onError = if (dark) d.onPh else d.sur,
        outline = d.line, outlineVariant = d.line,
    )

/**
 * Photon DS theme. Light/dark follows the system by default.
 * Status-bar and nav-bar icons are set to dark in light mode and to light in dark mode.
 */
@Composable
fun IpsnapTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val colors = if (darkTheme) DsDarkColors else DsLightColors
    val view = LocalView.current
    // Previews have no real window, so bar styling is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after each committed composition, so the icons follow a theme switch.
        SideEffect {
            // A context that is not an Activity leaves the bar icons unchanged.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            val controller = WindowCompat.getInsetsController(window, view)
            // Light appearance means dark icons, hence the inverted flag.
            controller.isAppearanceLightStatusBars = !darkTheme
            controller.isAppearanceLightNavigationBars = !darkTheme
        }
    }
    CompositionLocalProvider(LocalDsColors provides colors) {
        MaterialTheme(colorScheme = schemeOf(colors, darkTheme), typography = ipsnapTypography, content = content)
    }
}
