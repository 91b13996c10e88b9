/*
 * Returns the active theme's three text ink colours. Each getter reads DsTheme.colors on every
 * access, so the values follow theme changes.
 */
package com.raldania.ipsnap.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/** 文字三階:one/two/three = 目前主題的 ink/ink2/ink3。 */
object DsInk {
    val one: Color @Composable @ReadOnlyComposable get() = DsTheme.colors.ink
    val two: Color @Composable @ReadOnlyComposable get() = DsTheme.colors.ink2
    val three: Color @Composable @ReadOnlyComposable get() = DsTheme.colors.ink3
}
