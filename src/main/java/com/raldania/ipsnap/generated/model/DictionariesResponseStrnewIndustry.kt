/*
 * Serializable holder pairing a version string with two separate lists of CodeLabel entries.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class DictionariesResponseStrnewIndustry(
    val version: String,
    val sections: List<CodeLabel>,
    val bigClasses: List<CodeLabel>
)
