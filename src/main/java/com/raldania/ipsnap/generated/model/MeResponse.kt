/*
 * Describes a serializable user record with optional phone, tier and expiry strings, role and
 * permission lists, and policies keyed twice with raw JSON values.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only isAnonymous has a default, false, which applies when the field is missing, while an
 * explicit null stays null.
 */
@Serializable
public data class MeResponse(
  public val userId: String,
  public val phone: String?,
  public val tier: String?,
  public val expiresAt: String?,
  public val roles: List<String>,
  public val permissions: List<String>,
  public val policies: Map<String, Map<String, JsonElement>>,
  public val isAnonymous: Boolean? = false,
)
