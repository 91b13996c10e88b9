/*
 * Holds a name with its integer count and a Double share; kotlinx.serialization generates its
 * serializer.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class DigestTeam(
    val name: String,
    val count: Int,
    val share: Double,
)
