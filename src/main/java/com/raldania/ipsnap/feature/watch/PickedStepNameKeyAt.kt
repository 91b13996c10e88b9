/*
 * Turns an item-based key function into an index lookup; out-of-range indices throw.
 */
package com.raldania.ipsnap.feature.watch

internal class PickedStepNameKeyAt(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
