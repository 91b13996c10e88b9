/*
 * Holds one applicant's name, type, region, street, industrial zone and coordinates as a
 * serializable record.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so default Json decoding requires every key, though its value may be
 * null; coordinates stay unparsed strings.
 */
@Serializable
data class PatentCnApplicantInfo(
    val applicantInfoName: String?,
    val applicantInfoType: String?,
    val applicantInfoCountry: String?,
    val applicantInfoProvince: String?,
    val applicantInfoCity: String?,
    val applicantInfoCounty: String?,
    val street: String?,
    val industrialZone: String?,
    val longitude: String?,
    val latitude: String?,
)
