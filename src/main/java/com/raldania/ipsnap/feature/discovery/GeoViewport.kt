/*
 * A lon/lat bounding rectangle; WORLD spans 350 degrees of longitude and 135 of latitude.
 */
package com.raldania.ipsnap.feature.discovery

data class GeoViewport(
    val minLon: Double,
    val minLat: Double,
    val maxLon: Double,
    val maxLat: Double,
) {
    val lonSpan: Double get() = maxLon - minLon
    val latSpan: Double get() = maxLat - minLat

    companion object {
        val WORLD = GeoViewport(-170.0, -60.0, 180.0, 75.0)
    }
}
