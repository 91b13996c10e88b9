/*
 * Kotlinx-serializable record holding a total, a nullable rate, outcome and yearly lists, and a
 * list of key strings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class LitigationInvalidation(
    val total: Double,
    val attackerWinRate: Double?,
    val outcomes: List<InvalidationOutcome>,
    val timeline: List<LitigationYearPoint>,
    val unknownKeys: List<String>,
)
