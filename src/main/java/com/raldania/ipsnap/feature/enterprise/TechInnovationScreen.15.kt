package com.raldania.ipsnap.feature.enterprise

// Angle of the radar axis at [index] out of [count], starting at the top and going clockwise.
private fun techRadarAngle(count: Int, index: Int): Float =
    (((index * 2.0 * Math.PI) / count) - (Math.PI / 2.0)).toFloat()
