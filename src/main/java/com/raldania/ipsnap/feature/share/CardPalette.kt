/*
 * Holds fixed opaque ARGB colors: a white background, two pale grays, three grays from dark to
 * light, and a blue accent.
 */
package com.raldania.ipsnap.feature.share

import androidx.compose.ui.graphics.Color

object CardPalette {
    val bg: Color = Color(0xFFFFFFFF)
    val surface: Color = Color(0xFFF5F7FA)
    val ink: Color = Color(0xFF171C26)
    val secondary: Color = Color(0xFF667082)
    val tertiary: Color = Color(0xFF99A3B3)
    val hairline: Color = Color(0xFFE3E8ED)
    val accent: Color = Color(0xFF2170D9)
}
