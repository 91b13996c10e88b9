/*
 * Declares a plain immutable record of text fields and text lists that kotlinx.serialization can
 * encode and decode.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Because no property has a default value, a decode with default Json settings fails if any key is
 * missing; nullable fields may hold null, but list fields may only be empty.
 */
@Serializable
data class AdversarialProceeding(
    val petitioners: List<String>,
    val respondents: List<String>,
    val decisionResult: String?,
    val decisionCode: String?,
    val decisionDate: String?,
    val decisionNumber: String?,
    val panelChair: List<String>,
    val presidingExaminer: List<String>,
    val panelExaminers: List<String>,
    val legalBasis: String?,
    val keyPoints: String?,
    val reasoning: String?,
    val content: String?,
    val briefHistory: String?,
)
