/*
 * Maps a list index to a key by passing items[index] to key, throwing if out of range.
 */
package com.raldania.ipsnap.feature.patents

// 按下标取出条目，再交给 key 函数。
@Suppress("ClassNaming")
internal class DomainRailKeyAt(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
