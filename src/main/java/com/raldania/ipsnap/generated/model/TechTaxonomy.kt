/*
 * Enum of taxonomy names whose string value serves as both toString and encoded form.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public enum class TechTaxonomy(
  public val `value`: String,
) {
  ipc("ipc"),
  cpc("cpc"),
  nec("nec"),
  strnew("strnew"),
  ;

  override fun toString(): kotlin.String = value

  public companion object {
    public fun encode(`data`: kotlin.Any?): String? = if (data is TechTaxonomy) data.toString() else null

    public fun decode(`data`: kotlin.Any?): TechTaxonomy? {
      data ?: return null
      val value = "$data".lowercase()
      // Matching is by identity or lowercase string, so "IPC" decodes to ipc and unmatched input
      // gives null.
      return values().firstOrNull { it -> data === it || value == "$it".lowercase() }
    }
  }
}
