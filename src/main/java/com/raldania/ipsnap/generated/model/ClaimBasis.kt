/*
 * Maps the claim basis to and from its wire string; toString returns that same wire value.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 资产归集依据：权利人 / 发明人。 */
@Serializable
enum class ClaimBasis(val value: String) {
    @SerialName("patentee") patentee("patentee"),
    @SerialName("inventor") inventor("inventor");

    override fun toString(): String = value
}
