/*
 * Kotlinx-serializable search field entry whose fieldId is carried under the serialized name
 * "key".
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * text, range and dateRange default to null, so input may omit them.
 */
@Serializable
data class SearchFieldEntry(
    @SerialName("key") val fieldId: String,
    val text: String? = null,
    val range: SearchFieldEntryRange? = null,
    val dateRange: SearchFieldEntryDateRange? = null
)
