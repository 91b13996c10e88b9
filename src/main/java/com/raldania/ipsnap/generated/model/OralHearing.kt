/*
 * Holds one oral hearing record; text fields may be null, while the name lists are never null but
 * may be empty.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so default Json decoding fails on any missing key, even a nullable
 * one.
 */
@Serializable
data class OralHearing(
    val hearingDate: String?,
    val venue: String?,
    val decisionResult: String?,
    val decisionCode: String?,
    val caseNumber: String?,
    val caseKind: String?,
    val timeSlot: String?,
    val reexamPetitioners: List<String>,
    val invalidationPetitioners: List<String>,
    val panelChair: List<String>,
    val presidingExaminer: List<String>,
    val panelExaminers: List<String>
)
