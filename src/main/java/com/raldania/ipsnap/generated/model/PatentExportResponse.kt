/*
 * Holds a patent export reply for kotlinx.serialization, mapping the JSON fields "status" and
 * "results" to a status enum and a list of items.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PatentExportResponse(
    @SerialName("status") val status: Status,
    @SerialName("results") val results: List<PatentExportItem>,
) {
    @Serializable
    enum class Status(val value: String) {
        @SerialName("success") success("success"),
        @SerialName("empty") empty("empty"),
    }
}
