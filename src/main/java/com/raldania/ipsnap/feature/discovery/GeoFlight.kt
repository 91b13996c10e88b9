package com.raldania.ipsnap.feature.discovery

/** 一段缓动飞行：目标相机、时长、可选的落地数据带（[landOn] 可为空）与序号。 */
internal data class GeoFlight(
    val target: GeoCamera,
    val durationMs: Int,
    val landOn: GeoLevel?,
    val seq: Int,
)
