/*
 * Holds one benchmark dimension as a kotlinx.serialization record whose JSON keys match the
 * property names.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every key; scale is contextual, so the format's
 * SerializersModule must supply a BenchmarkScale serializer.
 */
@Serializable
data class BenchmarkDimension(
    @SerialName("key") val key: String,
    @SerialName("label") val label: String,
    @SerialName("scale") @Contextual val scale: BenchmarkScale,
    @SerialName("higherIsBetter") val higherIsBetter: Boolean,
    @SerialName("standalone") val standalone: Boolean,
    @SerialName("doNotPairWith") val doNotPairWith: List<String>,
    @SerialName("note") val note: String?,
)
