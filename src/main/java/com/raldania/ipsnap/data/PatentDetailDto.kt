/*
 * Holds a decoded status with optional detail results and deep data.
 */
package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.PatentDeepZone
import kotlinx.serialization.Serializable

/**
 * Absent results or deep fall back to their defaults; an absent status fails decoding.
 */
@Serializable
data class PatentDetailDto(
    val status: String,
    val results: List<PatentDetailFields> = emptyList(),
    val deep: PatentDeepZone? = null,
)
