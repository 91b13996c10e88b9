package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.generated.model.TaxNode

/** One grouped search section: the top matches of a taxonomy plus its total match count. */
data class TaxSearchGroup(
    val taxonomy: String,
    val label: String,
    val nodes: List<TaxNode>,
    val total: Int,
)
