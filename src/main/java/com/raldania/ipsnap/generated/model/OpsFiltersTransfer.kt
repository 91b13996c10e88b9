package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Lower bound of a count; a missing key decodes as null.
 */
@Serializable
data class OpsFiltersTransfer(
    val min: Int? = null,
)
