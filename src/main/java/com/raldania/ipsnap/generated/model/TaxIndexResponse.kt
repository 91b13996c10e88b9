/*
 * A serializable taxonomy index holding a version string, its metadata and the list of nodes.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class TaxIndexResponse(
    val version: String,
    val meta: TaxIndexMeta,
    val nodes: List<TaxNode>
)
