package com.raldania.ipsnap.feature.watch

// Default key / content type for the name list: always null.
internal object PickedStepNameNull : (Any?) -> Nothing? {
  /**
   * Ignores its argument, so every name row gets the same null answer.
   */
  override fun invoke(item: Any?): Nothing? = null
}
