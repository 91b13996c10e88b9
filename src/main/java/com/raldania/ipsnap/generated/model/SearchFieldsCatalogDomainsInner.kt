package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * A search domain with its search fields.
 */
@Serializable

data class SearchFieldsCatalogDomainsInner (

    val `id`: kotlin.Int,

    val name: kotlin.String,

    val fields: List<SearchFieldSpec>

)
