package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** Optional date windows. */
@Serializable
public data class TimeFilters(
    val appDate: TimeFiltersAppDate? = null,
    val pubDate: TimeFiltersPubDate? = null,
    val grantDate: TimeFiltersGrantDate? = null,
)
