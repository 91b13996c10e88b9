/*
 * Kotlinx-serializable model holding numeric counts alongside string bucket labels; both lists are
 * required.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class ScoreDistribution(
    val counts: List<Double>,
    val buckets: List<String>
)
