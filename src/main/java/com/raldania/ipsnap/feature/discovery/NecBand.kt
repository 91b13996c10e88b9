/*
 * Holds a named series of integer values with a tint colour for drawing.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.ui.graphics.Color

data class NecBand(
    val code: String,
    val name: String,
    val tint: Color,
    val values: List<Int>,
)
