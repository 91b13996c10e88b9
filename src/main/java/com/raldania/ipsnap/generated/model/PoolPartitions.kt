/*
 * Carries three Double figures, assets, works and total, that kotlinx.serialization maps to
 * same-named keys; none accepts null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class PoolPartitions(
    @SerialName("assets")
    val assets: Double,
    @SerialName("works")
    val works: Double,
    @SerialName("total")
    val total: Double,
)
