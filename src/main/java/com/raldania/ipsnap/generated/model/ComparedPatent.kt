/*
 * Holds one patent's comparison entry: nullable text fields, its compare dimensions, a leading
 * count and an optional valuation.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization treats valuation as optional because it has a default, so input without it
 * decodes to null.
 */
@Serializable
data class ComparedPatent(
    val pid: String,
    val title: String?,
    val appNumber: String?,
    val statusCode: String?,
    val legalStatusText: String?,
    val dimensions: List<CompareDimension>,
    val leadingCount: Double,
    val valuation: ComparedPatentValuation? = null
)
