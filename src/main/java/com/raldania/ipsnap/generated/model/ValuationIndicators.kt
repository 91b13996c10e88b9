/*
 * Holds one record of patent valuation inputs, mostly nullable numbers and codes, which
 * kotlinx.serialization converts to and from a serialized format.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so every key must be present when decoding. The nullable
 * properties may carry null, but foreignFamilyCountries, fieldHeat and emergingIndustries must
 * hold real values, or decoding fails.
 */
@Serializable
data class ValuationIndicators(
  val filingDate: Double?,
  val publicationDate: Double?,
  val patentType: String?,
  val primaryClassification: String?,
  val earlyPublication: String?,
  val applicantType: String?,
  val independentClaimType: String?,
  val regionCode: String?,
  val legalStatusCode: String?,
  val pageCount: Double?,
  val figureCount: Double?,
  val independentClaimCount: Double?,
  val dependentClaimCount: Double?,
  val mainClaimWordCount: Double?,
  val mainClaimPunctuationCount: Double?,
  val ipcClassCount: Double?,
  val inventorCount: Double?,
  val backwardCitationCount: Double?,
  val forwardCitationCount: Double?,
  val familySize: Double?,
  val foreignFamilyCount: Double?,
  val foreignFamilyCountries: List<String>,
  val decisionCount: Double?,
  val invalidationCount: Double?,
  val reexaminationCount: Double?,
  val licenseCount: Double?,
  val assignmentCount: Double?,
  val pledgeCount: Double?,
  val pledgeAndPreservationCount: Double?,
  val customsRecordationCount: Double?,
  val awardCount: Double?,
  val fieldHeat: FieldHeat,
  val maintainedYears: Double?,
  val remainingValidDays: Double?,
  val emergingIndustries: List<String>
)
