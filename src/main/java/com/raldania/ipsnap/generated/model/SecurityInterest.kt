/*
 * Holds one security-interest record with thirteen nullable string fields, dates included as
 * unparsed text, so a JSON null decodes to null rather than failing.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so every key must be present in the input unless the Json
 * configuration treats missing nullable keys as null.
 */
@Serializable
data class SecurityInterest(
    val pledgor: String?,
    val formerPledgor: String?,
    val pledgee: String?,
    val currentPledgee: String?,
    val interestType: String?,
    val contractNumber: String?,
    val term: String?,
    val effectiveDate: String?,
    val amendedDate: String?,
    val releasedDate: String?,
    val filingStage: String?,
    val eventCode: String?,
    val eventText: String?,
)
