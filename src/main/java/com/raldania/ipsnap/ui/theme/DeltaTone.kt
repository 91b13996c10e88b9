package com.raldania.ipsnap.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Tone of a change indicator. The color resolves at composition time: NEUTRAL and
 * WATCHED follow the current theme, POSITIVE and NEGATIVE use fixed light/dark values.
 */
enum class DeltaTone {
    NEUTRAL, POSITIVE, NEGATIVE, WATCHED;

    val color: Color
        @Composable get() = when (this) {
            NEUTRAL -> MaterialTheme.colorScheme.primary
            // These full ARGB literals bypass DsTheme, so palette changes never affect POSITIVE or
            // NEGATIVE.
            POSITIVE -> if (isDark()) Color(0xFF34D399) else Color(0xFF0E9F6E)
            NEGATIVE -> if (isDark()) Color(0xFFFBBF24) else Color(0xFFD97706)
            WATCHED -> DsTheme.colors.violet
        }
}
