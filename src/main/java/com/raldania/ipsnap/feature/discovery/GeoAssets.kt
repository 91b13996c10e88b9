/*
 * Reads one GeoJSON asset per GeoLevel and turns each feature into a GeoShape with flat lon/lat
 * rings and a bounding box, keeping the result in a per-level cache. load checks the cache first,
 * then takes the mutex and checks again, so concurrent first calls parse a level only once.
 * Parsing runs on Dispatchers.Default. Any read or parse error is logged and yields an empty list,
 * which is then cached just like a real result.
 */
package com.raldania.ipsnap.feature.discovery

import android.content.Context
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 地图多边形资产（`assets/` 中的 GeoJSON）的读取 + 解析。
 *
 * **解析一次入内存**（首次请求某层级时异步 parse 一次，之后零 IO）。
 * 每个环存成平面 FloatArray（lon, lat 交替）。
 */
object GeoAssets {

    /**
     * Written only while holding the mutex but read without it on load's fast path, hence a
     * concurrent map.
     */
    private val cache = ConcurrentHashMap<GeoLevel, List<GeoShape>>()
    private val mutex = Mutex()

    /** 读取该层级的 shape 列表；首次调用在后台线程解析并入缓存，之后零开销。 */
    suspend fun load(context: Context, level: GeoLevel): List<GeoShape> {
        cache[level]?.let { return it }
        return mutex.withLock {
            // Second check: a caller that waited on the mutex finds the level already parsed by
            // the caller before it.
            cache[level]?.let { return@withLock it }
            val parsed = withContext(Dispatchers.Default) {
                parse(context.applicationContext, level)
            }
            cache[level] = parsed
            parsed
        }
    }

    private fun parse(context: Context, level: GeoLevel): List<GeoShape> {
        val text = try {
            context.assets.open(level.asset)
                .bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            Log.e("GeoAssets", "地图资产 ${level.asset} 不在 assets/ 里", e)
            return emptyList()
        }
        return try {
            decode(text)
        } catch (e: Exception) {
            Log.e("GeoAssets", "地图资产 ${level.asset} 解析失败", e)
            emptyList()
        }
    }

    @Suppress("LoopWithTooManyJumpStatements")
    private fun decode(text: String): List<GeoShape> {
        // A missing features, properties, geometry or coordinates key throws, and parse then turns
        // the whole level into an empty list, not just the bad feature.
        val features = JSONObject(text).getJSONArray("features")
        val out = ArrayList<GeoShape>(features.length())

        for (i in 0 until features.length()) {
            val feature = features.getJSONObject(i)
            val props = feature.getJSONObject("properties")
            val code = props.optString("code")
            val name = props.optString("name")
            // Features without a code are dropped, while a missing name becomes an empty string
            // through optString.
            if (code.isEmpty()) continue

            val geometry = feature.getJSONObject("geometry")
            // Coordinates are read as three nested levels: polygon, ring, then point.
            val coordinates = geometry.getJSONArray("coordinates") // [多边形][环][点]

            val polygons = ArrayList<List<FloatArray>>(coordinates.length())
            var minLon = Float.MAX_VALUE
            var minLat = Float.MAX_VALUE
            var maxLon = -Float.MAX_VALUE
            var maxLat = -Float.MAX_VALUE

            for (r in 0 until coordinates.length()) {
                val ringJson = coordinates.getJSONArray(r)
                val rings = ArrayList<FloatArray>(ringJson.length())
                for (k in 0 until ringJson.length()) {
                    val verts = ringJson.getJSONArray(k)
                    // 预分配上界（verts.length() 个点 → 2*length 个数）。
                    val maxPts = verts.length() * 2
                    var flat = FloatArray(maxPts)
                    var n = 0
                    for (v in 0 until verts.length()) {
                        val lonLat = verts.getJSONArray(v)
                        // Points with fewer than two numbers are skipped, and any numbers after
                        // the first two are ignored. For example, 4 points with one short point
                        // fill n = 6 of 8 floats, and the ring is trimmed to 6 below.
                        if (lonLat.length() < 2) continue
                        val lon = lonLat.getDouble(0).toFloat()
                        val lat = lonLat.getDouble(1).toFloat()
                        flat[n] = lon
                        flat[n + 1] = lat
                        n += 2
                        if (lon < minLon) minLon = lon
                        if (lon > maxLon) maxLon = lon
                        if (lat < minLat) minLat = lat
                        if (lat > maxLat) maxLat = lat
                    }
                    // 实际 filled `n` 个 float；有跳过的点时 trim 到位。
                    if (n != maxPts) flat = flat.copyOf(n)
                    rings.add(flat)
                }
                polygons.add(rings)
            }
            // Bounds start inverted (min at MAX_VALUE, max at -MAX_VALUE), so they stay inverted
            // only when no point was read at all; such features are skipped.
            if (minLon > maxLon) continue // 无坐标，跳过
            out.add(GeoShape(code, name, polygons, minLon, minLat, maxLon, maxLat))
        }
        return out
    }
}
