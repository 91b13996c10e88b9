/*
 * Maps a list index to a content type by passing items[index] to contentType, throwing if out of
 * range.
 */
package com.raldania.ipsnap.feature.patents

// 按下标取出条目，再交给 contentType 函数。
@Suppress("ClassNaming")
internal class MultiPickContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
