/*
 * Ignores its argument and returns null for every input given.
 */
package com.raldania.ipsnap.feature.enterprise

object PickerItemsDefaultType13 : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
