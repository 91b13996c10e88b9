/*
 * Holds a preset as three required strings and three nullable ones, made serializable with
 * kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class DomainPreset(
    val code: String,
    val name: String,
    val exp: String,
    val overlayExp: String?,
    val icon: String?,
    val note: String?
)
