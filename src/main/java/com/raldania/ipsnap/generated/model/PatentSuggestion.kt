package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 单个联想项。label 可空。
 */
@Serializable
data class PatentSuggestion(
    val value: String,
    val count: Int,
    val label: String?,
)
