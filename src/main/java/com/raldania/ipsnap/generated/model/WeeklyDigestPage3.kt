/*
 * Serializable page of ops and legal event counts with a verdict; only team has a default, so
 * decoding fails when any other field is missing.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public data class WeeklyDigestPage3(
    public val ops: List<DigestEventCount>,
    public val legal: List<DigestEventCount>,
    public val verdict: String?,
    public val team: DigestTeam? = null,
)
