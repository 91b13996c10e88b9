/*
 * Key function that ignores its argument and always returns null.
 */
package com.raldania.ipsnap.feature.discovery

private object RankingBoardNullKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
