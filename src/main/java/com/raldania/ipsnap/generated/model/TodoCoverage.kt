/*
 * Holds a serializable coverage summary of integer counts and a note under same-named JSON keys;
 * notGranted alone may be absent, and then it decodes as null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TodoCoverage(
    @SerialName(value = "claimedTotal") val claimedTotal: Int,
    @SerialName(value = "computed") val computed: Int,
    @SerialName(value = "missingAppDate") val missingAppDate: Int,
    @SerialName(value = "unknownPatentType") val unknownPatentType: Int,
    @SerialName(value = "note") val note: String,
    @SerialName(value = "notGranted") val notGranted: Int? = null
)
