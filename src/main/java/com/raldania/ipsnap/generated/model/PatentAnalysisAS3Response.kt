/*
 * Carries a two-dimension analysis result with its total, dimension names, item list, aggregation
 * metadata and status, each bound to the same JSON key.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PatentAnalysisAS3Response(
  @SerialName(value = "total") val total: Double,
  @SerialName(value = "firstDimension") val firstDimension: String,
  @SerialName(value = "secondDimension") val secondDimension: String,
  @SerialName(value = "analysisList") val analysisList: List<PatentAnalysisAS3Item>,
  @SerialName(value = "meta") val meta: AggregationMeta,
  @SerialName(value = "status") val status: Status
) {
  @Serializable
  enum class Status(val value: String) {
      /**
       * Constants serialize by their SerialName, which matches each value string.
       */
      @SerialName(value = "success") success("success"), @SerialName(value = "empty") empty("empty"); }
}
