/*
 * Serializable wrapper holding an optional EnterpriseInnovation under data, which decodes to null
 * when the field is absent.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class EnterpriseValuationDetailedResponse(
    val data: EnterpriseInnovation? = null
)
