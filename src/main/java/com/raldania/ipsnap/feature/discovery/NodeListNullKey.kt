/*
 * Function that ignores its argument and always returns null.
 */
package com.raldania.ipsnap.feature.discovery

private object NodeListNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
