/*
 * Holds a serializable novelty scope with a label, exp and database names.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class NoveltyScope(
  val label: String,
  val exp: String,
  val databases: List<String>
)
