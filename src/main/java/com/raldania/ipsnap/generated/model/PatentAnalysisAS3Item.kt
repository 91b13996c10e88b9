/*
 * Holds one entry of a two-dimension analysis result as three strings, serialized with
 * kotlinx.serialization under the same JSON keys.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PatentAnalysisAS3Item(
  @SerialName(value = "firstDimensionValue") val firstDimensionValue: String,
  @SerialName(value = "secondDimensionValue") val secondDimensionValue: String,
  @SerialName(value = "analysisValue") val analysisValue: String
)
