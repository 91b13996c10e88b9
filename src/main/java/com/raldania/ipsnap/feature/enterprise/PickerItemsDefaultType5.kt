/*
 * Gives null for any argument, whatever value is passed in.
 */
package com.raldania.ipsnap.feature.enterprise

object PickerItemsDefaultType5 : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
