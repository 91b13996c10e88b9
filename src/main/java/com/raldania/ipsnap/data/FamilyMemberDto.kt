/*
 * Serializable family member with an optional filing date and publication numbers that default to
 * an empty list when absent.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class FamilyMemberDto(
    val filingDate: String? = null,
    val publicationNumbers: List<String> = emptyList()
)
