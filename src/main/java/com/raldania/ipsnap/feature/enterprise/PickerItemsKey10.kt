/*
 * Maps a position to key(items[position]); positions outside items throw.
 */
package com.raldania.ipsnap.feature.enterprise

class PickerItemsKey10(private val key: (String) -> Any, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = key(items[it])
}
