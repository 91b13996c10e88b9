/*
 * Renders the patent row at a given index through PatentRow, passing the item, the dictionary
 * store and the state's dictVersion, with redaction off. Reaching the last index of ui.patents
 * also asks for the next page.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.EnterprisePatentSnapshot

// 专利列表 itemsIndexed 的单项内容。
private class PatentsTabItemContent(
    private val items: List<EnterprisePatentSnapshot>,
    private val ui: TechInnovationViewModel.State,
    private val onLoadMore: () -> Unit,
    private val dictionaries: DictionaryStore,
    private val onOpenPatent: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val p = items[i]
        // 渲染到列表最后一项时触发加载下一页。
        if (i == ui.patents.size - 1) {
            // The effect reruns when its keys change, so if patentsHasMore changes while this is
            // still the last row, onLoadMore is called again.
            LaunchedEffect(i, ui.patentsHasMore) { onLoadMore() }
        }
        val dictVersion = ui.dictVersion
        val onClick = remember(p, onOpenPatent) {
            {
                // A null or empty pid makes the click do nothing. The Unit below gives the lambda
                // a plain Unit result instead of the nullable result of let.
                p.pid?.takeIf { it.isNotEmpty() }?.let(onOpenPatent)
                Unit
            }
        }
        PatentRow(
            snapshot = p,
            store = dictionaries,
            dictVersion = dictVersion,
            redact = false,
            onClick = onClick,
        )
    }
}
