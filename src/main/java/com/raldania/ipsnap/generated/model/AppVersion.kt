/*
 * Describes one platform's latest release and lowest supported build, each property bound to a
 * same-named JSON key.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so default Json settings require every key; only releaseNotes and
 * downloadUrl accept null.
 */
@Serializable
data class AppVersion(
  @SerialName("platform") val platform: String,
  @SerialName("latestVersion") val latestVersion: String,
  @SerialName("latestBuild") val latestBuild: Int,
  @SerialName("minSupportedBuild") val minSupportedBuild: Int,
  @SerialName("releaseNotes") val releaseNotes: String?,
  @SerialName("downloadUrl") val downloadUrl: String?,
)
