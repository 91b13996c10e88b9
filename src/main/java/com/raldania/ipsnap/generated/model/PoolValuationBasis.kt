package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * The basis on which a pool's fair-share valuation is computed.
 */
@Serializable
data class PoolValuationBasis(
  val eligibleCount: Double,
  val eligiblePids: List<String>,
  val excludedWorks: Double,
  val rule: String,
)
