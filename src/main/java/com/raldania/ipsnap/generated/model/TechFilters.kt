/*
 * Serializable holder of four optional string lists, each null unless set.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any list is missing.
 */
@Serializable data class TechFilters(
  val ipc: List<String>? = null,
  val cpc: List<String>? = null,
  val strNew: List<String>? = null,
  val nec: List<String>? = null,
)
