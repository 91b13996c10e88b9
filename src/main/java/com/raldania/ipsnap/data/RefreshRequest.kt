/*
 * Serializable wrapper for one token, encoded under the name refresh_token instead of
 * refreshToken.
 */
package com.raldania.ipsnap.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
  @SerialName("refresh_token") val refreshToken: String
)
