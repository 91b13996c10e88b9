/*
 * Holds one patent record as a serializable value, keeping publication and application numbers as
 * lists.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * When decoding, every field except statusCode must be present, even if null; a missing statusCode
 * becomes null.
 */
@Serializable
data class EnterprisePatentSnapshot(
    val pid: String?,
    val title: String?,
    val publicType: String?,
    val pubNumber: List<String>,
    val pubDate: String?,
    val appNumber: List<String>,
    val appDate: String?,
    val mainIpc: String?,
    val statusCode: String? = null
)
