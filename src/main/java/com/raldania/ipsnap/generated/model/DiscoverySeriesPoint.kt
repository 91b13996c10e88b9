package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 趋势点。
 */
@Serializable
public data class DiscoverySeriesPoint(
    public val period: String,
    public val value: Int,
)
