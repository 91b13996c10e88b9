/*
 * A key function that ignores its argument and always returns null.
 */
package com.raldania.ipsnap.feature.watch

object RivalListNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
