/*
 * Serializable pair of optional integer bounds; missing min or max decode as null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class SearchFieldEntryRange(
    val min: Int? = null,
    val max: Int? = null
)
