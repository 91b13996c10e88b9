/*
 * Holds one patent's valuation as an immutable serializable record: bibliographic fields, grade,
 * score, estimated value, percentiles and a per-dimension breakdown.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Under default Json settings, only scoreDistribution and indicators may be missing when decoding;
 * other keys must appear, though nullable ones may be null.
 */
@Serializable
data class PatentValuation(
    val applicationNumber: String?,
    val publicationNumber: String?,
    val applicant: String?,
    val title: String?,
    val inventors: String?,
    val currentOwner: String?,
    val grade: String?,
    val score: Double,
    val estimatedValue: Double,
    val scorePercentile: Double?,
    val pricePercentile: Double?,
    val dimensions: List<ValuationDimension>,
    val scoreDistribution: ScoreDistribution? = null,
    val indicators: ValuationIndicators? = null
)
