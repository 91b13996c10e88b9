package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** A single family member with its application and publication numbers. */
@Serializable
data class FamilyMember(
    val applicationNumbers: List<String>,
    val filingDate: String?,
    val publicationNumbers: List<String>,
    val publicationDate: String?
)
