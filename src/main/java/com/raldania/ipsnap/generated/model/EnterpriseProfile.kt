/*
 * Holds one enterprise's profile as serializable data, keeping capital, date and shareholders as
 * plain strings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Only enterpriseTags is non-nullable: it takes a list, possibly empty, never null.
 */
@Serializable
data class EnterpriseProfile(
    val name: String?,
    val unifiedSocialCreditCode: String?,
    val enterpriseTags: List<String>,
    val businessScope: String?,
    val address: String?,
    val legalRepresentative: String?,
    val registeredCapital: String?,
    val incorporationDate: String?,
    val shareholders: String?,
    val innovationGrade: String?,
)
