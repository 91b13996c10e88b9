/*
 * Models a map camera as a center plus a fractional zoom, where the longitude span halves with
 * each unit of zoom, starting from the WORLD viewport's span at zoom 0. Every gesture helper
 * returns a new camera. panned converts pixel drags, zoomed scales around an anchor while keeping
 * the point under it fixed, clamped bounds the center and zoom, and lerpTo interpolates. viewport
 * turns a camera into a lon/lat rectangle for a canvas size, taking the latitude span from the
 * height/width ratio. The fitting factories choose a camera that frames a bounding box or a set of
 * shapes.
 */
package com.raldania.ipsnap.feature.discovery

import kotlin.math.abs
import kotlin.math.log2
import kotlin.math.pow

/**
 * 应用内矢量地图（GeoMap）的**连续相机**。
 * ─────────────────────────────────────────────────────────────────────────────
 * 渲染**只用到 `centerLon/centerLat/zoom`**——
 * `lonSpan = WORLD.lonSpan / 2^zoom`，viewport 由 [viewport] 按画布宽高比派生。
 *
 * `zoom` 是**连续浮点**（不夹整数）：可停在任意缩放。
 */
data class GeoCamera(
    val centerLon: Double,
    val centerLat: Double,
    val zoom: Double,
) {

    /** 该缩放下经度跨度（连续；zoom 0 → WORLD.lonSpan）。 */
    val lonSpan: Double get() = BASE_LON_SPAN / 2.0.pow(zoom)

    /**
     * 宽容阈值（0.05 缩放 + 1 deg 位移）：判断两个视角是否足够接近。
     */
    fun isNear(other: GeoCamera): Boolean = abs(centerLon - other.centerLon) < 1.0 &&
        abs(centerLat - other.centerLat) < 1.0 &&
        abs(zoom - other.zoom) < 0.05

    /** 到 [other] 的线性插值（`t` 0..1）。 */
    fun lerpTo(other: GeoCamera, t: Float): GeoCamera = GeoCamera(
        centerLon = centerLon + (other.centerLon - centerLon) * t,
        centerLat = centerLat + (other.centerLat - centerLat) * t,
        zoom = zoom + (other.zoom - zoom) * t,
    )

    /** 单指拖拽平移：像素 delta → 经纬度 delta（北=+y，所以 y 取反）。 */
    fun panned(panX: Float, panY: Float, canvasWidthPx: Float): GeoCamera {
        // A width of zero or below would divide by zero, so the camera is returned unchanged.
        if (canvasWidthPx <= 0f) return this
        // The same degrees-per-pixel rate applies to both axes. Example: at zoom 1 the span is
        // BASE_LON_SPAN/2, so a 1000 px canvas moves BASE_LON_SPAN/2000 degrees per pixel.
        val degPerPx = lonSpan / canvasWidthPx
        return copy(
            centerLon = centerLon - panX * degPerPx,
            centerLat = centerLat + panY * degPerPx,
        )
    }

    /**
     * 在画布归一化锚点 (anchorX/W, anchorY/H，y 顶=0/北) 处缩放 `magnification`（>1 放大），
     * 锚点下的坐标保持不动（按中心放大、平移抵消偏移）。
     */
    fun zoomed(
        anchorX: Float,
        anchorY: Float,
        magnification: Float,
        canvasAspect: Double,
    ): GeoCamera {
        // Magnification is floored at 0.01 so log2 never sees zero or a negative value. A value of
        // 2.0 adds one zoom step and 0.5 removes one. The result is not clamped here; callers use
        // clamped for that.
        val newZoom = zoom + log2(magnification.toDouble().coerceAtLeast(0.01))
        val oldSpan = lonSpan
        val newSpan = BASE_LON_SPAN / 2.0.pow(newZoom)

        val fx = anchorX - 0.5 // 锚点相对中心的归一化偏移（东为正）
        val fy = 0.5 - anchorY // 北为正
        // 锚下坐标当前。
        val aoLon = centerLon + fx * oldSpan
        // The latitude offset is scaled by canvasAspect, matching viewport's latitude span of
        // lonSpan times height/width.
        val aoLat = centerLat + fy * oldSpan * canvasAspect
        // 新中心把该坐标仍放在锚点处。
        return GeoCamera(
            centerLon = aoLon - fx * newSpan,
            centerLat = aoLat - fy * newSpan * canvasAspect,
            zoom = newZoom,
        )
    }

    /** 夹紧到有效范围（中心经纬度 + 缩放），防拖飞。纯函数。 */
    fun clamped(): GeoCamera = GeoCamera(
        centerLon = centerLon.coerceIn(-180.0, 180.0),
        centerLat = centerLat.coerceIn(GeoViewport.WORLD.minLat, GeoViewport.WORLD.maxLat),
        zoom = zoom.coerceIn(MIN_ZOOM, MAX_ZOOM),
    )

    /**
     * 按画布像素宽高把相机射到经纬度矩形。水平跨度由连续 `zoom` 决定，垂直跨度按画布宽高比
     * （不畸变）。宽度无效时取方形。
     */
    fun viewport(widthPx: Float, heightPx: Float): GeoViewport {
        // A width of zero or below falls back to aspect 1, giving a square span.
        val aspect = if (widthPx > 0) heightPx / widthPx else 1f
        val lng = lonSpan
        val lat = lng * aspect
        return GeoViewport(
            minLon = centerLon - lng / 2,
            minLat = centerLat - lat / 2,
            maxLon = centerLon + lng / 2,
            maxLat = centerLat + lat / 2,
        )
    }

    companion object {
        const val MIN_ZOOM = 0.0
        const val MAX_ZOOM = 5.0

        // zoom 0 时的经度跨度 = GeoViewport.WORLD.lonSpan。
        private val BASE_LON_SPAN = GeoViewport.WORLD.lonSpan

        /** Zoom 0，以 GeoViewport.WORLD 的中心居中。 */
        val WORLD: GeoCamera = GeoCamera(
            centerLon = (GeoViewport.WORLD.minLon + GeoViewport.WORLD.maxLon) / 2.0,
            centerLat = (GeoViewport.WORLD.minLat + GeoViewport.WORLD.maxLat) / 2.0,
            zoom = 0.0,
        )

        /** 固定的区域近景相机（中心 105°E / 27°N，zoom 2）。 */
        val HOME_REGION: GeoCamera = GeoCamera(centerLon = 105.0, centerLat = 27.0, zoom = 2.0)

        /**
         * 把 bbox（四周各留 [paddingRatio]）铺满画布的相机：居中于 bbox，横向跨度与按
         * [canvasAspect]（h/w）折算到经度的纵向跨度取较大者定缩放；缩放不超过 [maxZoom]、
         * 不低于 [MIN_ZOOM]。
         */
        fun fitting(
            minLon: Double, minLat: Double,
            maxLon: Double, maxLat: Double,
            canvasAspect: Double,
            paddingRatio: Double = 0.15,
            maxZoom: Double = MAX_ZOOM,
        ): GeoCamera {
            // Padding applies to both sides, so the default 0.15 widens the box by 30%.
            val mult = 1.0 + 2.0 * paddingRatio
            // 横向跨度与纵向折算到经度的跨度，取较大者。
            val targetSpan = maxOf(
                ((maxLon - minLon) * mult).coerceAtLeast(0.1),
                ((maxLat - minLat) * mult).coerceAtLeast(0.1) / canvasAspect.coerceAtLeast(0.1),
            )
            // Spans and the aspect are floored at 0.1 so a point-sized box still gives a finite
            // zoom. Example with aspect 0.5: a box 10 wide and 4 tall pads to 13 and 5.2, and the
            // 5.2 becomes 10.4 in longitude terms. So 13 wins, and zoom = log2(BASE_LON_SPAN/13),
            // capped at maxZoom and then raised to at least MIN_ZOOM.
            val z = minOf(log2(BASE_LON_SPAN / targetSpan), maxZoom)
            return GeoCamera(
                centerLon = (minLon + maxLon) / 2.0,
                centerLat = (minLat + maxLat) / 2.0,
                zoom = maxOf(z, MIN_ZOOM),
            )
        }

        /** 针对多个 [GeoShape] 的 UnionBbox 版本；列表为空时返回 [WORLD]。 */
        fun fitting(
            shapes: List<GeoShape>,
            canvasAspect: Double,
            paddingRatio: Double = 0.15,
            maxZoom: Double = MAX_ZOOM,
        ): GeoCamera {
            if (shapes.isEmpty()) return WORLD
            var uMinLon = Double.MAX_VALUE
            var uMinLat = Double.MAX_VALUE
            var uMaxLon = -Double.MAX_VALUE
            var uMaxLat = -Double.MAX_VALUE
            for (s in shapes) {
                // Shape bounds are Floats widened to Double. Because the union starts from
                // inverted extremes, the first shape sets every bound.
                if (s.minLon < uMinLon) uMinLon = s.minLon.toDouble()
                if (s.minLat < uMinLat) uMinLat = s.minLat.toDouble()
                if (s.maxLon > uMaxLon) uMaxLon = s.maxLon.toDouble()
                if (s.maxLat > uMaxLat) uMaxLat = s.maxLat.toDouble()
            }
            return fitting(uMinLon, uMinLat, uMaxLon, uMaxLat, canvasAspect, paddingRatio, maxZoom)
        }
    }
}
