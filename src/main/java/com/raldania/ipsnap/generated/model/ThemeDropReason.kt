/*
 * Enum of two drop reasons whose string value serves as both toString and encoded form.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
public enum class ThemeDropReason(
  public val `value`: String,
) {
  foreign_scope("foreign_scope"),
  no_signal("no_signal"),
  ;

  override fun toString(): kotlin.String = value

  public companion object {
    /**
     * Non-enum input, even a matching string, encodes to null.
     */
    public fun encode(`data`: kotlin.Any?): String? = if (data is ThemeDropReason) data.toString() else null

    public fun decode(`data`: kotlin.Any?): ThemeDropReason? {
      data ?: return null
      val value = "$data".lowercase()
      // Compares lowercase strings, so "NO_SIGNAL" decodes to no_signal.
      return values().firstOrNull { it -> data === it || value == "$it".lowercase() }
    }
  }
}
