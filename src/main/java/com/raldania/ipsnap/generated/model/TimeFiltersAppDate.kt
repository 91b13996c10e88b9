package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** Application-date window; each bound is optional. */
@Serializable
public data class TimeFiltersAppDate(
    val from: String? = null,
    val to: String? = null,
)
