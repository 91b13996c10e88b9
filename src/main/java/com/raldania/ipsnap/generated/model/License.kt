/*
 * Carries one license record as twelve nullable strings, so records whose fields are null can
 * still be serialized and read back, with dates and codes left unparsed.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * The serializer is built from these constructor properties, so renaming one changes its
 * serialized key.
 */
@Serializable
public data class License(
    public val licensor: String?,
    public val licensee: String?,
    public val currentLicensee: String?,
    public val licenseType: String?,
    public val contractNumber: String?,
    public val recordedDate: String?,
    public val term: String?,
    public val amendedDate: String?,
    public val terminatedDate: String?,
    public val filingStage: String?,
    public val eventCode: String?,
    public val eventText: String?,
)
