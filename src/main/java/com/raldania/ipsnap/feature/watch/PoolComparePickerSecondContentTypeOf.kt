/*
 * Wraps an item-to-content-type function so the lazy list can look it up by index.
 */
package com.raldania.ipsnap.feature.watch

internal class PoolComparePickerSecondContentTypeOf(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(p1: Int): Any? = contentType(items[p1])
}
