package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Range values for the 'overall' filter score.
 * Keys: `min`, `max` only.
 */
@Serializable
public data class ValueFiltersOverall(
    /** Minimum value for the score range. */
    @SerialName("min")
    public val min: Int? = null,
    /** Maximum value for the score range. */
    @SerialName("max")
    public val max: Int? = null,
)
