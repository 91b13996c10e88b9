/*
 * Carries a name and address parts as a kotlinx-serializable value; every field may be null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Only isFirst has a default, so by default it alone may be absent when decoding.
 */
@Serializable
data class NaturalParty(
    val name: String?,
    val country: String?,
    val province: String?,
    val city: String?,
    val county: String?,
    val street: String?,
    val address: String?,
    val isFirst: Boolean? = null,
)
