/*
 * Key function that ignores its item and always returns null.
 */
package com.raldania.ipsnap.feature.patents

internal object RelatedTabNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
