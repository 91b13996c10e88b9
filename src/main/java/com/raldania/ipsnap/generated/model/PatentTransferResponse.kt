/*
 * Serializable response with a required Status and a list of TransferCandidate; decoding fails if
 * either field is missing or the status string is unknown.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PatentTransferResponse(
    val status: Status,
    val orgs: List<TransferCandidate>,
) {
    @Serializable
    enum class Status(val value: String) {
        @SerialName("success") success("success"),
        @SerialName("empty") empty("empty");
    }
}
