/*
 * Holds a required number string with a date that may be null.
 */
package com.raldania.ipsnap.data

data class PriorityItem(
  val number: String,
  val date: String?
)
