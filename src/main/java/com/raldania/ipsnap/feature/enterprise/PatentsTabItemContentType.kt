/*
 * Supplies a content type for each list index; every index yields null, so all rows share one
 * type.
 */
package com.raldania.ipsnap.feature.enterprise

import com.raldania.ipsnap.generated.model.EnterprisePatentSnapshot

// 专利列表 itemsIndexed 的 contentType 回调：不区分类型，恒为 null。
private class PatentsTabItemContentType(
    private val items: List<EnterprisePatentSnapshot>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
