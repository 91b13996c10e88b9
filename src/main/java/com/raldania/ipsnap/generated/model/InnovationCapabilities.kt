package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Six capability scores.
 * All fields are nullable.
 */
@Serializable
data class InnovationCapabilities(
    @SerialName(value = "outputCapability")
    val outputCapability: Double?,
    @SerialName(value = "qualityCapability")
    val qualityCapability: Double?,
    @SerialName(value = "growthCapability")
    val growthCapability: Double?,
    @SerialName(value = "commercializationCapability")
    val commercializationCapability: Double?,
    @SerialName(value = "talentCapability")
    val talentCapability: Double?,
    @SerialName(value = "riskCapability")
    val riskCapability: Double?
) {
}
