/*
 * Serializable record pairing a label and exp string with a Double patent total.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class LitigationScope(
    public val label: String,
    public val exp: String,
    public val patentTotal: Double,
)
