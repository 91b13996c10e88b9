/*
 * Turns a per-talent key function into an index lookup that runs key on items[i] at each call.
 */
package com.raldania.ipsnap.feature.enterprise

import com.raldania.ipsnap.generated.model.EnterpriseTalent

/**
 * 人才列表按下标取 key：把第 i 条人才交给 [key] 计算。
 */
class TalentsItemKey(
    private val items: List<EnterpriseTalent>,
    private val key: (EnterpriseTalent) -> Any,
) : (Int) -> Any {
    /**
     * An out-of-range i throws from the list access before key runs.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
