/*
 * Holds one court case record for kotlinx serialization: the case details are nullable strings,
 * while the party, judge and clerk fields are non-null string lists.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so under the default Json configuration decoding fails if any key is
 * missing, even for nullable ones.
 */
@Serializable
data class Litigation(
    val court: String?,
    val caseTitle: String?,
    val caseNumber: String?,
    val judgmentDate: String?,
    val judgmentResult: String?,
    val judgmentCode: String?,
    val procedureType: String?,
    val awardAmount: String?,
    val plaintiffs: List<String>,
    val defendants: List<String>,
    val thirdParties: List<String>,
    val presidingJudge: List<String>,
    val judges: List<String>,
    val clerk: List<String>,
    val reasoning: String?,
    val content: String?,
    val fullText: String?
)
