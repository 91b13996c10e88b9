/*
 * Renders one enterprise search result per list index, marking it added when the state reports its
 * name as followed, and wires a remembered click that hides the keyboard before passing the item
 * to the view model.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.raldania.ipsnap.generated.model.EnterpriseSearchItem

/** 企业搜索结果列表的候选行渲染。 */
class SeedSearchItemContent(
    private val items: List<EnterpriseSearchItem>,
    private val ui: AddRivalViewModel.State,
    private val keyboard: SoftwareKeyboardController?,
    private val vm: AddRivalViewModel,
) {
    /**
     * The index is read straight from items, so it must lie within that list.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { itemIndex ->
        val item = items[itemIndex]
        val already = ui.isFollowed(item.name)
        // 点击回调按 keyboard / vm / item 记忆，避免每次重组重建
        val onClick: () -> Unit = remember(keyboard, vm, item) {
            {
                // With no keyboard controller, hiding is skipped and the pick still happens.
                keyboard?.hide()
                vm.pick(item)
            }
        }
        CandidateRow(
            item = item,
            added = already,
            onClick = onClick,
        )
    }
}
