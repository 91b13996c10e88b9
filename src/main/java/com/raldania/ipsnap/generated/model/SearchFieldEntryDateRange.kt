/*
 * Serializable pair of optional string date bounds; missing fields decode as null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class SearchFieldEntryDateRange(
    val from: String? = null,
    val to: String? = null
)
