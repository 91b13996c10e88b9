/*
 * Decodes a report reply from the JSON keys "reportId" and "status"; both are plain strings
 * without defaults, so each must be present.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportGenerateResponse (

    @SerialName(value = "reportId")
    val reportId: kotlin.String,

    @SerialName(value = "status")
    val status: kotlin.String

) {


}
