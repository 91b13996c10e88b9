/*
 * Models a JSON response about one patent: its identifiers, title, legal status code, score,
 * applicant and co-owner names, and two lists of regional transfer organizations (nationwide and
 * by area), with a status.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding requires every key to be present.
 */
@Serializable
data class PatentTransferRegionalResponse(
    @SerialName(value = "publicationNumber")
    val publicationNumber: String,
    @SerialName(value = "applicationNumber")
    val applicationNumber: String,
    @SerialName(value = "title")
    val title: String,
    @SerialName(value = "legalStatusCode")
    val legalStatusCode: String,
    @SerialName(value = "score")
    val score: Double,
    @SerialName(value = "applicants")
    val applicants: List<String>,
    @SerialName(value = "coOwners")
    val coOwners: List<String>,
    @SerialName(value = "nationwide")
    val nationwide: List<RegionalTransferOrg>,
    @SerialName(value = "byArea")
    val byArea: List<RegionalTransferOrg>,
    @SerialName(value = "status")
    val status: Status,
) {
    /**
     * Status maps the JSON strings "success" and "empty", and value holds the same string.
     */
    @Serializable
    enum class Status(val value: String) {
        @SerialName(value = "success")
        success("success"),

        @SerialName(value = "empty")
        empty("empty"),
    }
}
