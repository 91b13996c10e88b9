/*
 * Holds one patent's valuation result as a serializable record, pairing optional bibliographic
 * fields with a required score, estimated value, dimensions and status.
 */
package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.ScoreDistribution
import com.raldania.ipsnap.generated.model.ValuationDimension
import com.raldania.ipsnap.generated.model.ValuationIndicators
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent when decoding; score, estimatedValue, dimensions and
 * status have none, so input lacking them fails to decode.
 */
@Serializable
data class PatentValuationDto(
    val applicationNumber: String? = null,
    val publicationNumber: String? = null,
    val applicant: String? = null,
    val title: String? = null,
    val inventors: String? = null,
    val currentOwner: String? = null,
    val grade: String? = null,
    val score: Double,
    val estimatedValue: Double,
    val scorePercentile: Double? = null,
    val pricePercentile: Double? = null,
    val scoreDistribution: ScoreDistribution? = null,
    val dimensions: List<ValuationDimension>,
    val indicators: ValuationIndicators? = null,
    val status: String,
) {

    /**
     * Computed from status on each read and not serialized; the match is exact and case-sensitive,
     * so "Empty" gives false.
     */
    val isEmpty: Boolean
        get() = status == "empty"
}
