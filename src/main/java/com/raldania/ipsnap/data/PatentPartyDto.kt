/*
 * Serializable patent party with a name and a credit code, both null by default.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class PatentPartyDto(
    val name: String? = null,
    val unifiedSocialCreditCode: String? = null
)
