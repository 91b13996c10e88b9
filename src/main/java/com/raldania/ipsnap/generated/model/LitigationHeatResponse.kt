/*
 * Carries a litigation heat result as a serializable data class.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Decoding requires scope, invalidation, conclusion and note; reexamination and judgments may be
 * absent and then become null.
 */
@Serializable
public data class LitigationHeatResponse(
    public val scope: LitigationScope,
    public val invalidation: LitigationInvalidation,
    public val conclusion: String,
    public val note: String,
    public val reexamination: LitigationReexamination? = null,
    public val judgments: JudgmentLegacy? = null,
)
