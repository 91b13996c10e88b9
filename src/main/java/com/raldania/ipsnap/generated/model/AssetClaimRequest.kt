/*
 * Serializable request data with a required name and kind, plus optional size and from values that
 * default to 20 and 0 when omitted.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The property propertySize is read and written under the key size, and kind is encoded by a
 * contextual serializer from the serializers module.
 */
@Serializable
public data class AssetClaimRequest(
    @SerialName(value = "name")
    public val name: String,
    @Contextual
    @SerialName(value = "kind")
    public val kind: ClaimSubjectKind,
    @SerialName(value = "size")
    public val propertySize: Int? = 20,
    @SerialName(value = "from")
    public val from: Int? = 0,
)
