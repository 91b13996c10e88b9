/*
 * Maps an index to contentType(items[index]); an index outside the list throws.
 */
package com.raldania.ipsnap.feature.watch

internal class PickedStepRivalContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
