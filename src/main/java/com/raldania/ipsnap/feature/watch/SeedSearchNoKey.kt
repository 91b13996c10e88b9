package com.raldania.ipsnap.feature.watch

// Default key / content type for the seed search results: always null.
internal object SeedSearchNoKey : (Any?) -> Nothing? {
  /**
   * Ignores its argument, so every search result gets the same null answer.
   */
  override fun invoke(item: Any?): Nothing? = null
}
