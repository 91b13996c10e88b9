/*
 * Holds one region's parsed polygons, a prebuilt lon/lat Path for drawing, and a bounding box for
 * hit testing. The Path negates latitude so that north stays up when Y grows downward, the same
 * sign GeoProjection uses. contains first rejects points outside the box, then runs an even-odd
 * ray cast on each polygon in turn.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType

/**
 * 一个行政区的面（GeoJSON 解析结果）。
 *
 * - polygons：每个 polygon 是若干 ring（首个为外环，其余为洞），每个 ring 是打平的
 *   FloatArray（偶数下标为 lon、奇数下标为 lat）。
 * - minLon/minLat/maxLon/maxLat：整个形状的外包络，用于命中测试前的快速剔除。
 * - geoPath：预构建的经纬度路径（lat 取负使 Y 轴向下，EvenOdd 填充以正确渲染带洞 ring）。
 */
class GeoShape(
    val code: String,
    val name: String,
    polygons: List<List<FloatArray>>,
    val minLon: Float,
    val minLat: Float,
    val maxLon: Float,
    val maxLat: Float,
) {
    // 原始面数据：[contains] 命中测试用。
    internal val polygons: List<List<FloatArray>> = polygons

    // 经纬度矢量路径，少于 3 个点的 ring 跳过。
    internal val geoPath: Path = Path().apply {
        fillType = PathFillType.EvenOdd
        polygons.forEach { rings ->
            rings.forEach { ring ->
                if (ring.size >= 6) {
                    moveTo(ring[0], -ring[1])
                    var i = 2
                    while (i < ring.size) {
                        lineTo(ring[i], -ring[i + 1])
                        i += 2
                    }
                    close()
                }
            }
        }
    }

    /** 外包络与给定经纬度矩形是否相交（快速剔除）。 */
    internal fun intersects(lo: Double, la: Double, hi: Double, ha: Double): Boolean =
        maxLon >= lo && minLon <= hi && maxLat >= la && minLat <= ha

    /** 经纬度是否落在本形状内（外包络剔除 → 射线法命中测试）。 */
    fun contains(lon: Float, lat: Float): Boolean {
        if (lon < minLon || lon > maxLon || lat < minLat || lat > maxLat) return false
        for (rings in polygons) {
            var inside = false
            for (ring in rings) {
                val n = ring.size / 2
                if (n < 3) continue
                var j = n - 1
                for (k in 0 until n) {
                    val xi = ring[k * 2]; val yi = ring[k * 2 + 1]
                    val xj = ring[j * 2]; val yj = ring[j * 2 + 1]
                    // A ray is cast toward +lon from the point, and each edge that straddles lat
                    // and crosses the ray east of lon flips inside, so hole rings cancel the outer
                    // ring's hits; the straddle test also guarantees yj - yi is nonzero.
                    if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                        inside = !inside
                    }
                    j = k
                }
            }
            // inside is reset for each polygon, so only that polygon's own rings toggle it, and a
            // hit in any one polygon is enough.
            if (inside) return true
        }
        return false
    }
}
