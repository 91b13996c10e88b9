/*
 * Item-to-key function that ignores its argument and always returns null.
 */
package com.raldania.ipsnap.feature.watch

internal object PoolComparePickerSecondNullKey : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
