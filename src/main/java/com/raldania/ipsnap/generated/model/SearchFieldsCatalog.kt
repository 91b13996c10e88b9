/*
 * Serializable wrapper holding the list of domain entries decoded from JSON.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class SearchFieldsCatalog (

    val domains: List<SearchFieldsCatalogDomainsInner>
)
