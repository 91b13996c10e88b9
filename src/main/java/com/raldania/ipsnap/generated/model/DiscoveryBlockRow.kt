package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 发现结果的区块行：序号、标签、发文数、占比、关键词与比值，除 seq 外均可为空。
 */
@Serializable
data class DiscoveryBlockRow(
    val seq: Int,
    val label: String?,
    val pubCount: Int?,
    val share: Double?,
    val word: String?,
    val ratio: Double?,
)
