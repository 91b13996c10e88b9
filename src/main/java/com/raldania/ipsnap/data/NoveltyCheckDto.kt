/*
 * Carries a novelty check result as a kotlinx-serializable data class, pairing generated model
 * types for hits, field statistics, relevance range, scope and domain count with plain text for
 * conclusion, next steps and disclaimer.
 */
package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.NoveltyDomainCount
import com.raldania.ipsnap.generated.model.NoveltyFieldStat
import com.raldania.ipsnap.generated.model.NoveltyHit
import com.raldania.ipsnap.generated.model.NoveltyRelevanceRange
import com.raldania.ipsnap.generated.model.NoveltyScope
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is absent: lists come back
 * empty, strings empty and the model-typed values null.
 */
@Serializable
data class NoveltyCheckDto(
    val hits: List<NoveltyHit> = emptyList(),
    val closestPid: String? = null,
    val fields: List<NoveltyFieldStat> = emptyList(),
    val relevanceRange: NoveltyRelevanceRange? = null,
    val conclusion: String = "",
    val nextSteps: List<String> = emptyList(),
    val disclaimer: String = "",
    val scope: NoveltyScope? = null,
    val domainCount: NoveltyDomainCount? = null,
)
