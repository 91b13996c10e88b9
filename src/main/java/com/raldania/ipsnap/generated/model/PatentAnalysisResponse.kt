/*
 * Serializable analysis response carrying a numeric total, result items, aggregation metadata and
 * a success-or-empty status.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class PatentAnalysisResponse(
    val total: Double, 
    val results: List<PatentAnalysisColItem>, 
    val meta: AggregationMeta, 
    val status: Status, 
) {
    
    @Serializable   
    enum class Status(val value: kotlin.String){ 
                 /**
                  * Each constant's name matches its value string.
                  */
                 success("success"), empty ("empty");   
    } 
}
