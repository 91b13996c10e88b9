/*
 * Serializable metadata record holding a static hash, counts tagged with their source, an aliases
 * string and a list of taxonomy entries.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class TaxIndexMeta(
    val staticHash: kotlin.String,
    val countsSource: CountsSource,
    val counts: TaxIndexMetaCounts,
    val aliases: kotlin.String,
    val taxonomies: kotlin.collections.List<TaxIndexMetaTaxonomiesInner>
) {

    /**
     * kotlinx.serialization encodes these constants by name, which here matches each value string.
     */
    @Serializable
    enum class CountsSource(val value: kotlin.String) {
        `discovery_volumes`("discovery_volumes"),
        `build_snapshot`("build_snapshot"),
        `mixed`("mixed");
    }

}
