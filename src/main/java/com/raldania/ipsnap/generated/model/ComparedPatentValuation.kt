package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 상세 가치평가.
 *
 * @param estimatedValue 추정 가치
 * @param grade 등급
 * @param score 종합 점수
 * @param isEstimate 추정치 여부
 * @param scorePercentile 점수 기준 percentile rank
 * @param pricePercentile estimatedValue 기준 percentile rank
 * @param axes 축별 점수 breakdown
 */
@Serializable

data class ComparedPatentValuation(

    @SerialName(value = "estimatedValue") val estimatedValue: kotlin.Double?,

    @SerialName(value = "grade") val grade: kotlin.String?,

    @SerialName(value = "score") val score: kotlin.Double?,

    @SerialName(value = "isEstimate") val isEstimate: kotlin.Boolean,

    @SerialName(value = "scorePercentile") val scorePercentile: kotlin.Double? = null,

    @SerialName(value = "pricePercentile") val pricePercentile: kotlin.Double? = null,

    @SerialName(value = "axes") val axes: kotlin.collections.List<ComparedPatentValuationAxesInner>? = null

)
