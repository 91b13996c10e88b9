/*
 * Turns per-region publication counts into bands 0..4 for colouring, and TW then copies CN's band.
 */
package com.raldania.ipsnap.feature.discovery

import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

/**
 * 把各区域的发表量折算成 0..4 的占比带。
 *
 * - 区域数 < 20：按 log10(量) 在最小值与最大值之间线性映射；
 * - 区域数 >= 20：按 pow(量/最大值, 0.2) 映射。
 *
 * TW 沿用 CN 的带值。
 */
fun geoBands(values: Map<String, Int>): Map<String, Int> {
    val out = HashMap<String, Int>(values.size * 2)
    val max = values.values.maxOrNull() ?: 0
    // An empty map or all-zero counts return an empty map, since CN is then absent.
    if (max <= 0) return withTerritoryAliases(out)

    if (values.size < 20) {
        val logs = values.mapValues { (_, v) -> log10(max(v, 1).toDouble()) }
        val lo = logs.values.min()
        // The floor on span avoids dividing by zero when all counts are equal, which puts every
        // region in band 0.
        val span = max(logs.values.max() - lo, 1.0e-4)
        logs.forEach { (code, l) ->
            out[code] = (((l - lo) / span) * 5).toInt().coerceIn(0, 4)
        }
    } else {
        values.forEach { (code, v) ->
            val ratio = (max(v, 0).toDouble() / max.toDouble()).pow(0.2)
            out[code] = (ratio * 5).toInt().coerceIn(0, 4)
        }
    }
    return withTerritoryAliases(out)
}

private fun withTerritoryAliases(bands: MutableMap<String, Int>): Map<String, Int> {
    bands["CN"]?.let { bands["TW"] = it }
    return bands
}
