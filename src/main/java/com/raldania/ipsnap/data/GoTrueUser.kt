package com.raldania.ipsnap.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The `is_anonymous` flag of a GoTrue user. Null when the field is absent.
 */
@Serializable
internal data class GoTrueUser(@SerialName("is_anonymous") val isAnonymous: Boolean? = null)
