/*
 * Turns an item-to-key function into a key lookup by lazy-list index.
 */
package com.raldania.ipsnap.feature.watch

internal class PoolComparePickerFirstKeyOf(private val key: (Any?) -> Any?, private val items: List<Any?>) :
  (Int) -> Any? {
  override fun invoke(p1: Int): Any? = key(items[p1])
}
