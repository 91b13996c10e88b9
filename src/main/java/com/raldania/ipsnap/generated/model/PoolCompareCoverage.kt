/*
 * Serializable coverage record of two doubles and two string lists, all required because none has
 * a default.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class PoolCompareCoverage(
    val requested: Double,
    val resolved: Double,
    val notInPool: List<String>,
    val notFound: List<String>
)
