/*
 * Returns null for any argument, so every item maps to no value.
 */
package com.raldania.ipsnap.feature.enterprise

object PickerItemsDefaultType1 : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
