/*
 * Serializable record for one legacy subclass entry; none of its six fields has a default, so
 * decoding needs every key.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class IpcVolumesResponseLegacySubclassesInner(
    val code: String,
    val label: String,
    val nameEn: String,
    val deprecatedIn: String,
    val replacedBy: kotlin.collections.List<String>,
    val count: Int,
)
