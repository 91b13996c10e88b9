/*
 * Maps a position to contentType(items[position]), which may be null.
 */
package com.raldania.ipsnap.feature.enterprise

class PickerItemsType11(private val contentType: (String) -> Any?, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
