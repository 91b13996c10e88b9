package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Per-node verdict strings, keyed by visualization
 * name (`stockYear`, `techMix`, etc).
 */
@Serializable
data class DiscoveryNodeVerdicts(
  val stockYear: String?,
  val techMix: String?,
  val geoMix: String?,
  val subjectMix: String?,
  val legalMix: String?,
  val topApplicants: String?,
  val strnewMix: String?,
  val themes: String?,
  val greenShare: String?,
  val familyLayout: String?,
)
