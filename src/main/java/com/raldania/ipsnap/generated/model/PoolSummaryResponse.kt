package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Aggregated pool summary: partitions, valuation basis, distributions, alerts and coverage.
 */
@Serializable
public data class PoolSummaryResponse(
  public val partitions: PoolPartitions,
  public val valuationBasis: PoolValuationBasis,
  public val statusDistribution: List<PoolBucket>,
  public val maturityYearDistribution: List<PoolBucket>,
  public val alerts: PoolAlerts,
  public val coverage: PoolCoverage,
)
