/*
 * Serializable record of a word's previous and current shares plus an optional ratio.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class ThemeFocus(
  val word: kotlin.String,
  val prevShare: kotlin.Double,
  val currShare: kotlin.Double,
  val ratio: kotlin.Double?,
)
