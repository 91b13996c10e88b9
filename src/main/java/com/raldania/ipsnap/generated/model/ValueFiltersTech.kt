/*
 * Serializable pair of integer bounds; min and max may each be missing from input and then default
 * to null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class ValueFiltersTech(
    @kotlinx.serialization.SerialName("min") val min: Int? = null,
    @kotlinx.serialization.SerialName("max") val max: Int? = null,
)
