/*
 * Carries one novelty check result, its hits with summary statistics, scope and advice text, as a
 * single kotlinx.serialization value.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Only domainCount has a default, so decoding tolerates its absence; every other property must be
 * present in the input.
 */
@Serializable
data class NoveltyCheckResponse(
    val hits: List<NoveltyHit>,
    val closestPid: String?,
    val fields: List<NoveltyFieldStat>,
    val relevanceRange: NoveltyRelevanceRange,
    val conclusion: String,
    val nextSteps: List<String>,
    val disclaimer: String,
    val scope: NoveltyScope,
    val domainCount: NoveltyDomainCount? = null,
)
