/*
 * Response to a claim confirmation: the basis applied, the claimed and skipped totals, a valuation
 * flag and a note.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The basis field uses a contextual serializer, so one must be registered in the Json
 * SerializersModule.
 */
@Serializable
data class AssetClaimConfirmResponse(
    @Contextual
    @SerialName("basis")
    val basis: ClaimBasis,
    @SerialName("claimed")
    val claimed: Double,
    @SerialName("skipped")
    val skipped: Double,
    @SerialName("countsTowardValuation")
    val countsTowardValuation: Boolean,
    @SerialName("note")
    val note: String,
)
