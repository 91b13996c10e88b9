/*
 * Serializable record of a string code, a nullable title and a Double hits value.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NoveltyFieldStat(
    val code: String,
    val title: String?,
    val hits: Double
)
