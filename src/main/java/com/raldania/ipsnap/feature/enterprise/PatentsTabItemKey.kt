/*
 * Turns an index into a list key by looking up that item and passing both to the key function.
 */
package com.raldania.ipsnap.feature.enterprise

import com.raldania.ipsnap.generated.model.EnterprisePatentSnapshot

// 专利列表 itemsIndexed 的 key 回调：按下标取出条目再交给 key 函数。
private class PatentsTabItemKey(
    private val key: (Int, EnterprisePatentSnapshot) -> Any,
    private val items: List<EnterprisePatentSnapshot>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
