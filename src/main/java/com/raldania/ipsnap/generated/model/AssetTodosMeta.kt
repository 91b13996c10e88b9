/*
 * Serializable metadata with no defaults or nullable fields, so decoding needs every key; asOf
 * stays an unparsed String.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class AssetTodosMeta(
    val asOf: String,
    val horizonDays: Int,
    val p0Note: String,
    val p1Note: String,
    val p0Available: Boolean,
)
