/*
 * Describes one ranked talent entry decoded from JSON.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Rank and name are required, while each metric accepts a JSON null.
 */
@Serializable
data class EnterpriseTalent(
    val rank: Int,
    val name: String,
    val patentCount: Double?,
    val activity: Double?,
    val citations: Double?,
    val score: Double?,
)
