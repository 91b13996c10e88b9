package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Party filters (patentee, applicant, inventor, agency). Every filter defaults to null.
 */
@Serializable
data class PartyFilters(
    val patentee: String? = null,
    val patenteeExact: String? = null,
    val applicant: String? = null,
    val inventor: String? = null,
    val applicantType: List<String>? = null,
    val agency: String? = null,
)
