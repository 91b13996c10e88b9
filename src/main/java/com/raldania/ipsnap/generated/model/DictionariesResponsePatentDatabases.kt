/*
 * Pairs CodeLabel names with scope entries; neither list has a default, so decoding fails without
 * either.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class DictionariesResponsePatentDatabases(
    val names: kotlin.collections.List<CodeLabel>,
    val scopes: kotlin.collections.List<DictionariesResponsePatentDatabasesScopesInner>
)
