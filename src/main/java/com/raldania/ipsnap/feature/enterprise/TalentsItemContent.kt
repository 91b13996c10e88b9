/*
 * An index-based composable renderer that draws the talent at position i of the list it holds.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldania.ipsnap.generated.model.EnterpriseTalent

/**
 * 人才列表的条目内容：第 i 条人才渲染为一行 [TalentRow]。
 */
class TalentsItemContent(private val items: List<EnterpriseTalent>) {
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
        // Every row passes the same false flag to TalentRow whatever the index, and an
        // out-of-range i throws.
        TalentRow(items[i], false)
    }
}
