package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either may be absent when decoding.
 */
@Serializable
public data class WeeklyDigestPage4(
    public val international: InternationalLayout? = null,
    // Looked up in the serializers module first, falling back to the type's own serializer.
    @Contextual
    public val dropReason: InternationalDropReason? = null,
)
