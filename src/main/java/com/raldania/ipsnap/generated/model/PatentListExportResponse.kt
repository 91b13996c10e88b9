/*
 * Holds an exported CSV as text, with its filename and two counts.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any field is missing.
 */
@Serializable
public data class PatentListExportResponse(
    public val filename: String,
    public val rowCount: Int,
    public val total: Int,
    public val csv: String,
)
