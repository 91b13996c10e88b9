/*
 * Serializable bundle of an organization evaluation and recent patents, each null when absent.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class EnterpriseExportResponse(val organizationEval: EnterpriseInnovation? = null,
    val recentPatents: EnterprisePatentsResponse? = null)
