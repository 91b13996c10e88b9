/*
 * Carries the legal-status dictionaries as one serializable record: status codes, display groups
 * and optional status groups, keyed by JSON field name.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only statusGroups has a default, so input lacking it decodes to null; a missing statusCodes or
 * lprsDisplayGroups makes decoding fail.
 */
@Serializable

data class DictionariesResponseLegalStatus (

    @SerialName(value = "statusCodes")
    val statusCodes: List<CodeLabel>,

    @SerialName(value = "lprsDisplayGroups")
    val lprsDisplayGroups: List<LprsDisplayGroup>,

    @SerialName(value = "statusGroups")
    val statusGroups: List<DictionariesResponseLegalStatusStatusGroupsInner>? = null

)
