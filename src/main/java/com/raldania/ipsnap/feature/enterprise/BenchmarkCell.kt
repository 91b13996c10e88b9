package com.raldania.ipsnap.feature.enterprise

/** 单个组织在某指标格上的展示值 + 是否本行最优/最差 */
data class BenchmarkCell(
    val orgname: String,
    val value: Double?,            // null = 未采集
    val text: String?,
    val isBest: Boolean,
    val isWorst: Boolean,
)
