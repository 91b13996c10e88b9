/*
 * Carries three required CodeLabel lists, cn, us and other, decoded by kotlinx serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class DictionariesResponsePatTypes(
    val cn: kotlin.collections.List<CodeLabel>,
    val us: kotlin.collections.List<CodeLabel>,
    val other: kotlin.collections.List<CodeLabel>
)
