/*
 * Turns a position into contentType(items[position]), possibly null.
 */
package com.raldania.ipsnap.feature.enterprise

class PickerItemsType3(private val contentType: (String) -> Any?, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
