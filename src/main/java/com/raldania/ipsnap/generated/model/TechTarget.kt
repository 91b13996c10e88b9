/*
 * Serializable record of a code and integer level within a contextually serialized taxonomy.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
public data class TechTarget(
  @Contextual val taxonomy: TechTaxonomy,
  val code: String,
  val level: Int,
)
