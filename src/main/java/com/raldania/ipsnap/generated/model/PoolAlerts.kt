/*
 * Serializable snapshot of P1 expiry counts, held as Doubles, alongside lists of available and
 * unavailable string entries.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class PoolAlerts(
  val p1ExpiringThisYear: Double,
  val p1ExpiringWithin3Years: Double,
  /** P1 lapses already in the past. */
  val p1AlreadyLapsed: Double,
  val available: List<String>,
  val unavailable: List<String>,
)
