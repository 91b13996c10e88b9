package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/** Preis je Berichtsart, Plattform und Zielgruppe. */
@Serializable
data class ReportPrice(
  val id: String,
  val reportKind: String,
  val platform: String,
  val audience: String,
  val price: Double,
  val productId: String?,
)
