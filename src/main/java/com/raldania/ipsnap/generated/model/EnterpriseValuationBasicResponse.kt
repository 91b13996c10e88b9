/*
 * Wraps an optional EnterpriseValuationBasic payload; if the data key is absent, decoding yields
 * null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class EnterpriseValuationBasicResponse (
    val data: EnterpriseValuationBasic? = null
)
