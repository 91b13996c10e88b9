/*
 * Holds one enterprise's profile together with nullable numeric scores, ranks and percentiles,
 * plus six required nested sections covering capabilities, portfolio, activity, commercialization,
 * risk and other IP.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any non-null nested section is missing.
 */
@Serializable
data class EnterpriseInnovation(
    val profile: EnterpriseProfile,
    val innovationScore: Double?,
    val innovationRank: Double?,
    val scorePercentile: Double?,
    val capabilityRank: Double?,
    val commercializationRank: Double?,
    val patentScorePercentile: Double?,
    val dataVersion: Double?,
    val capabilities: InnovationCapabilities,
    val portfolio: PatentPortfolio,
    val activity: InnovationActivity,
    val commercialization: Commercialization,
    val risk: RiskSignals,
    val otherIp: OtherIpAssets
)
