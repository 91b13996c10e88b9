/*
 * Holds one page of patent search results, which kotlinx.serialization reads from and writes to
 * JSON.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key "size" maps to propertySize, and each SerialName fixes its JSON key whatever the
 * property is called.
 */
@Serializable
public data class PatentSearchResponse(
    @SerialName("total")
    public val total: Int,
    @SerialName("from")
    public val from: Int,
    @SerialName("size")
    public val propertySize: Int,
    @SerialName("hasMore")
    public val hasMore: Boolean,
    @SerialName("items")
    public val items: List<PatentSummary>,
)
