/*
 * Serializable point pairing a year with a count, both stored as Double.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class LitigationYearPoint(
    public val year: Double,
    public val count: Double,
)
