/*
 * Carries five nullable capability scores of an enterprise valuation, encoded and decoded with
 * kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires every key to be present, even when its value is
 * null.
 */
@Serializable
data class EnterpriseValuationBasicCapabilities (
    val outputCapability: Double?,
    val qualityCapability: Double?,
    val growthCapability: Double?,
    val commercializationCapability: Double?,
    val talentCapability: Double?
)
