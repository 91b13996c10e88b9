/*
 * Maps the claim subject to and from its wire string, person or org; toString returns it.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 资产归集主体：个人 / 机构。 */
@Serializable
enum class ClaimSubjectKind(val value: String) {
    @SerialName("person") person("person"),
    @SerialName("org") org("org");

    override fun toString(): String = value
}
