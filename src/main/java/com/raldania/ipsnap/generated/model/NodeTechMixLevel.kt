/*
 * Two-level enum serialized by its SerialName strings; toString returns that same wire value, so
 * group prints group.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 节点技术构成的分级（小类 / 大组）。 */
@Serializable
enum class NodeTechMixLevel(val value: String) {
    @SerialName("subclass") subclass("subclass"),
    @SerialName("group") group("group");

    override fun toString(): String = value
}
