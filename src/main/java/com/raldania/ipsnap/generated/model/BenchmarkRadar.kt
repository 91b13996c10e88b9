/*
 * Serializable holder for six optional Double values; each defaults to null, so absent keys still
 * decode.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class BenchmarkRadar(
    val kccgl: Double? = null,
    val zlzll: Double? = null,
    val cxzzl: Double? = null,
    val cxzhl: Double? = null,
    val rcjsl: Double? = null,
    val fxffl: Double? = null
)
