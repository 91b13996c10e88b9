/*
 * Item callback that ignores its argument and always returns null.
 */
package com.raldania.ipsnap.feature.chat

internal object DefaultItemsLambda : (Any?) -> Any? {
    override fun invoke(it: Any?): Nothing? = null
}
