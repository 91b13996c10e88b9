/*
 * Holds a grant-date range as two strings; a missing "from" or "to" key decodes as null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TimeFiltersGrantDate(
    @SerialName(value = "from")
    val from: String? = null,
    @SerialName(value = "to")
    val to: String? = null,
)
