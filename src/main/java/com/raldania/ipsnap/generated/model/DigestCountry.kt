/*
 * Serializable record holding a code, a name and an integer count together.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class DigestCountry(
    val code: String,
    val name: String,
    val count: Int
)
