/*
 * Serializable keyed count, stored as a Double, with a label that may be null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class PoolBucket(
  val key: String,
  val label: String?,
  val count: Double,
)
