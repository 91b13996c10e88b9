package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Claim reconciliation for an asset.
 */
@Serializable
public data class AssetClaimResponse(
    /**
     * The requested display name.
     */
    public val name: String,
    /**
     * The requested subject kind.
     */
    @Contextual
    public val kind: ClaimSubjectKind,
    /**
     * Claim counts.
     */
    public val counts: AssetClaimCounts,
    /**
     * Reconciled source claims.
     */
    public val candidates: List<AssetClaimCandidate>,
    /**
     * Short user-facing basis note.
     */
    public val basisNote: String
)
