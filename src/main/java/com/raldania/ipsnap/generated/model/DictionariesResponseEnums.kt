/*
 * Holds lookup lists decoded from JSON by kotlinx.serialization, each under its own key; some
 * lists carry CodeLabel entries while transfer, license and security interest types stay plain
 * strings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * None of the nine properties has a default, so decoding fails when any listed key is missing from
 * the JSON object.
 */
@Serializable
data class DictionariesResponseEnums(
    @SerialName("applicantTypes")
    val applicantTypes: List<CodeLabel>,
    @SerialName("claimsTypes")
    val claimsTypes: List<CodeLabel>,
    @SerialName("citationSources")
    val citationSources: List<CodeLabel>,
    @SerialName("citationPhases")
    val citationPhases: List<CodeLabel>,
    @SerialName("transferTypes")
    val transferTypes: List<String>,
    @SerialName("licenseTypes")
    val licenseTypes: List<String>,
    @SerialName("securityInterestTypes")
    val securityInterestTypes: List<String>,
    @SerialName("decisionResults")
    val decisionResults: List<CodeLabel>,
    @SerialName("standardCategories")
    val standardCategories: List<CodeLabel>,
)
