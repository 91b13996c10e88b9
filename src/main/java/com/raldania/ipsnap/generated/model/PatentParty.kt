/*
 * Holds one party on a patent record as a serializable value, combining identity, location,
 * coordinates and business registration details.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Under default kotlinx.serialization settings, every property without a default, including
 * enterpriseTags and the nullable ones, must be present when decoding; only isFirst,
 * businessAliases and businessEnNames may be omitted, and they then become null.
 */
@Serializable
data class PatentParty(
    val entityId: String?,
    val name: String?,
    val entityType: String?,
    val country: String?,
    val address: String?,
    val registrationAddress: String?,
    val province: String?,
    val city: String?,
    val county: String?,
    val street: String?,
    val industrialZone: String?,
    val longitude: Double?,
    val latitude: Double?,
    val unifiedSocialCreditCode: String?,
    val registerNumber: String?,
    val businessStatus: String?,
    val listedTickerCode: String?,
    val industry: String?,
    val enterpriseTags: List<String>,
    val incorporationDate: String?,
    val companyType: String?,
    val isFirst: Boolean?=null,
    val businessAliases: List<String>?=null,
    val businessEnNames: List<String>?=null,
)
