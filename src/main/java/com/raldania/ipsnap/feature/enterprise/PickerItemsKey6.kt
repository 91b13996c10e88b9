/*
 * Turns a position into key(items[position]); invalid positions throw.
 */
package com.raldania.ipsnap.feature.enterprise

class PickerItemsKey6(private val key: (String) -> Any, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = key(items[it])
}
