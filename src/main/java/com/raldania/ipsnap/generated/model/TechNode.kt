/*
 * Holds one serializable hierarchy node that points to its parent through parentCode, which is
 * null for a root.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * The last three fields default to null, so input that omits them still deserializes.
 */
@Serializable
public data class TechNode(
    val code: String,
    val name: String,
    val level: Int,
    val parentCode: String?,
    val pubCount: Int,
    val hasChildren: Boolean,
    val legacy: Boolean? = null,
    val deprecatedIn: String? = null,
    val replacedBy: List<String>? = null,
)
