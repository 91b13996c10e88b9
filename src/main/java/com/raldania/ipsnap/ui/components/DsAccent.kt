/*
 * Maps each of the three accents to a theme color through a composable getter, so color can only
 * be read from composable code.
 */
package com.raldania.ipsnap.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.raldania.ipsnap.ui.theme.DsTheme

/** 卡片/徽章的强调色：Risk = coral，Info = ph，Neutral = ink3。 */
enum class DsAccent {
    Risk, Info, Neutral;

    val color: Color
        @Composable get() = when (this) {
            Risk -> DsTheme.colors.coral
            Info -> DsTheme.colors.ph
            Neutral -> DsTheme.colors.ink3
        }
}
