package com.raldania.ipsnap.feature.discovery

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color

/**
 * Pairs a TreemapNode with its layout rectangle and two colors; used by TechTreemap.
 */
internal data class Tile(val node: TreemapNode, val rect: Rect, val fill: Color, val ink: Color)
