/*
 * Serializable wrapper that carries a list of Report objects in its items field.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class ReportsResponse(val items: List<Report>)
