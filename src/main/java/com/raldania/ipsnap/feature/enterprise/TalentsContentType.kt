/*
 * Adapts a per-talent contentType function into an index-based lookup over one fixed list.
 */
package com.raldania.ipsnap.feature.enterprise

import com.raldania.ipsnap.generated.model.EnterpriseTalent

/**
 * 人才列表按下标取 contentType：把第 i 条人才交给 [contentType] 计算。
 */
class TalentsContentType(
    private val items: List<EnterpriseTalent>,
    private val contentType: (EnterpriseTalent) -> Any?,
) : (Int) -> Any? {
    /**
     * Reads items[i], so an index outside the list's bounds throws.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
