/*
 * A singleton function that returns null for any argument, usable as a default contentType.
 */
package com.raldania.ipsnap.feature.enterprise

/**
 * 人才列表默认的 contentType：对任意条目都返回 null。
 */
object TalentsNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
