/*
 * Immutable serializable cost record in which estimatedPoints is stored as given and never derived
 * here from pointsPerOrg and orgs.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class BenchmarkCost(
    val pointsPerOrg: Double,
    val orgs: Double,
    val estimatedPoints: Double,
    val note: String,
)
