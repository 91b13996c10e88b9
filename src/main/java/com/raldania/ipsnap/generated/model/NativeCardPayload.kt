package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** Rendering values for a native card: subtitle, badge, background gradient and watermark. */
@Serializable
public data class NativeCardPayload(
  public val subtitle: String,
  public val badgeText: String,
  public val badgeIcon: String,
  public val badgeColorHex: String,
  public val bgGradientStartHex: String,
  public val bgGradientEndHex: String,
  public val watermarkIcon: String,
  public val watermarkRotation: Double,
  public val watermarkOffsetX: Double,
  public val watermarkOffsetY: Double,
)
