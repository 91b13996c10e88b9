/*
 * Renders the candidate at an index as a CandidateRow, marked selected when its pid is in the
 * state's selected set.
 */
package com.raldania.ipsnap.feature.onboarding

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.raldania.ipsnap.generated.model.AssetClaimCandidate

/**
 * 候选列表单行内容：按下标取候选并渲染 CandidateRow，点击切换选中。
 */
class CandidatesItemContent(private val items: List<AssetClaimCandidate>, private val ui: ClaimViewModel.State, private val vm: ClaimViewModel) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val cand = items[index]
        val selected = ui.selected.contains(cand.pid)
        // Keyed on vm and cand, so recompositions reuse the same callback until either of them
        // changes.
        val onToggle: () -> Unit = remember(vm, cand) { { vm.toggle(cand.pid) } }
        CandidateRow(cand, selected, onToggle)
    }
}
