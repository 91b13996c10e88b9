/*
 * Models one page of enterprise search results: paging counters alongside the decoded items.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key size decodes into propertySize.
 */
@Serializable
data class EnterpriseSearchResponse(
    val total: Int,
    val from: Int,
    @SerialName("size") val propertySize: Int,
    val hasMore: Boolean,
    val items: List<EnterpriseSearchItem>,
)
