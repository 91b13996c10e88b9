/*
 * Carries one national-phase record, with dates and codes kept as nullable strings, for
 * kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Both number lists have no default, so input missing either cannot decode.
 */
@Serializable
data class NationalPhaseEntry(
  val country: String?,
  val applicationNumbers: List<String>,
  val filingDate: String?,
  val publicationNumbers: List<String>,
  val publicationDate: String?,
  val legalStatusCode: String?,
  val enteredDate: String?,
  val woDate: String?,
)
