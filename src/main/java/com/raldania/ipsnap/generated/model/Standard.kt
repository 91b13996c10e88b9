/*
 * Serializable record of standard type, project, number, name and holder, all nullable.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class Standard(
    val standardType: String?,
    val project: String?,
    val standardNumber: String?,
    val standardName: String?,
    val holder: String?,
)
