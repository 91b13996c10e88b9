package com.raldania.ipsnap.feature.watch

// Default key / content type for the rival list: always null.
internal object PickedStepRivalNull : (Any?) -> Nothing? {
  /**
   * Ignores its argument, so every rival row gets the same null answer.
   */
  override fun invoke(item: Any?): Nothing? = null
}
