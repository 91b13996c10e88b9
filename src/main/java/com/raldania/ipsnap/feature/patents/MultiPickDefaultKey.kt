/*
 * Fallback key or content-type function that ignores its item and returns null.
 */
package com.raldania.ipsnap.feature.patents

// 多选列表条目未指定 key/contentType 时的默认函数：始终返回 null。
@Suppress("ClassNaming", "EmptyClassBlock")
internal object MultiPickDefaultKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
