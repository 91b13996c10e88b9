/*
 * Describes the JSON shape of a patent valuation result for kotlinx.serialization: identifying
 * text fields, a grade, score, estimated value, two percentiles, a list of ValuationDimension
 * entries and a Status. Each property maps to a JSON key of the same name. Only scoreDistribution
 * and indicators default to null, so they may be absent; the others must be present when decoding.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 专利评估响应
 */
@Serializable
public data class PatentValuationResponse(
    @SerialName(value = "applicationNumber")
    val applicationNumber: String,
    @SerialName(value = "publicationNumber")
    val publicationNumber: String,
    @SerialName(value = "applicant")
    val applicant: String,
    @SerialName(value = "title")
    val title: String,
    @SerialName(value = "inventors")
    val inventors: String,
    @SerialName(value = "currentOwner")
    val currentOwner: String,
    @SerialName(value = "grade")
    val grade: String,
    @SerialName(value = "score")
    val score: Double,
    @SerialName(value = "estimatedValue")
    val estimatedValue: Double,
    @SerialName(value = "scorePercentile")
    val scorePercentile: Double,
    @SerialName(value = "pricePercentile")
    val pricePercentile: Double,
    @SerialName(value = "dimensions")
    val dimensions: List<ValuationDimension>,
    @SerialName(value = "status")
    val status: PatentValuationResponse.Status,
    @SerialName(value = "scoreDistribution")
    val scoreDistribution: ScoreDistribution? = null,
    @SerialName(value = "indicators")
    val indicators: ValuationIndicators? = null,
) {
    /**
     * The JSON status text is matched against the constants' SerialName values, so any other
     * string fails to decode under default Json settings.
     */
    @Serializable
    public enum class Status(
        public val `value`: String,
    ) {
        /**
         * The SerialName and value carry the same text, so changing only one would make the JSON
         * form and value disagree.
         */
        @SerialName(value = "success")
        success("success"),

        @SerialName(value = "empty")
        empty("empty"),
    }
}
