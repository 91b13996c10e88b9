/*
 * Serializable record of a pledgor, pledgee, filing stage and date, each optional and null when
 * absent.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class SecurityInterestDto(
    val pledgor: String? = null,
    val pledgee: String? = null,
    val filingStage: String? = null,
    val effectiveDate: String? = null,
)
