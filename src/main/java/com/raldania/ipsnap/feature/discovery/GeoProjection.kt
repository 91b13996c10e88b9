package com.raldania.ipsnap.feature.discovery

/**
 * Linear lon/lat projection that fits the viewport into the pixel area
 * (uniform scale, centered, Y axis pointing down).
 */
class GeoProjection(viewport: GeoViewport, widthPx: Float, heightPx: Float) {
    /**
     * The smaller ratio wins so the whole viewport fits: WORLD (350×135°) in 700×540 px gives
     * min(2, 4) = 2.
     */
    val scale = minOf(widthPx / viewport.lonSpan.toFloat(), heightPx / viewport.latSpan.toFloat())
    val offsetX = (widthPx - viewport.lonSpan.toFloat() * scale) / 2f - viewport.minLon.toFloat() * scale
    val offsetY = (heightPx - viewport.latSpan.toFloat() * scale) / 2f + viewport.maxLat.toFloat() * scale

    fun x(lon: Double): Float = lon.toFloat() * scale + offsetX

    fun y(lat: Double): Float = -lat.toFloat() * scale + offsetY

    /**
     * lon and lat invert x and y using the same scale and offsets.
     */
    fun lon(x: Float): Float = (x - offsetX) / scale

    fun lat(y: Float): Float = -(y - offsetY) / scale
}
