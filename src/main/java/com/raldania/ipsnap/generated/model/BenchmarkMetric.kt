package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding requires every key by default; note accepts JSON null.
 */
@Serializable
data class BenchmarkMetric(
    @SerialName("key")
    val key: String,
    @SerialName("label")
    val label: String,
    // Resolved from the serializers module when registered, otherwise falls back to BenchmarkScale's own serializer.
    @Contextual
    @SerialName("scale")
    val scale: BenchmarkScale,
    @SerialName("higherIsBetter")
    val higherIsBetter: Boolean,
    @SerialName("note")
    val note: String?,
)
