package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Search filters. All optional.
 */
@Serializable
data class OpsFilters(
  val transfer: OpsFiltersTransfer? = null,
  val license: OpsFiltersLicense? = null,
  val pledge: OpsFiltersPledge? = null,
  val preservation: OpsFiltersPreservation? = null,
  val sep: Boolean? = null
)
