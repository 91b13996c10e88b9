/*
 * Serializable patent target: pid and patentAn are required, and the four other fields default to
 * null when missing.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.Serializable

@Serializable
data class PatentTargetDto(
  val pid: String,
  val patentAn: String,
  val title: String? = null,
  val applicant: String? = null,
  val statusCode: String? = null,
  val estimatedMaturityDate: String? = null
)
