/*
 * Serializable wrapper holding the ReportPrice entries in its items list, each with an optional
 * productId.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class ReportPricesResponse(val items: List<ReportPrice>)
