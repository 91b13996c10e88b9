package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.skeletonRows

// Picker body: error, loading skeleton, too-few-items notice, or the grouped pick list.
@Composable
private fun PoolComparePickerContent(
    vm: PoolComparePickerViewModel,
    state: State<PoolComparePickerViewModel.State>,
    selected: SnapshotStateList<PoolComparePickerViewModel.Pick>,
    padding: PaddingValues,
) {
    val mod = Modifier.padding(padding).fillMaxSize()
    when {
        // The error screen wins only when nothing is selectable. If some items did load, the error
        // is ignored and the list is shown.
        comparePickerState(state).errorText != null && comparePickerState(state).totalSelectable == 0 ->
            CenterMessage(
                modifier = mod,
                title = comparePickerState(state).errorText!!,
                actionLabel = "重试",
                onAction = remember(vm) { vm::reload },
            )
        // This sits after the error check so a failed first load shows retry instead of an endless
        // skeleton.
        !comparePickerState(state).hasLoaded ->
            LazyColumn(
                modifier = mod,
                contentPadding = PaddingValues(DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                items(skeletonRows(64.dp).count()) {
                    PoolCompareSkeletonItem()
                }
            }
        // This is checked after the load so the too-few notice never flashes while items are still
        // arriving.
        comparePickerState(state).totalSelectable < 2 ->
            CenterMessage(
                modifier = mod,
                title = "至少需要 2 件专利",
                description = "对比是把几件专利放一起横向看。认领自己的件、或盯防别人的件，凑够 2 件就能开始。",
            )
        else ->
            LazyColumn(
                modifier = mod,
                contentPadding = PaddingValues(DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                // A section and its header are skipped entirely when that section is empty.
                if (comparePickerState(state).mine.isNotEmpty()) {
                    item { PoolCompareMineHeader() }
                    val mine = comparePickerState(state).mine
                    // Keys carry a section prefix so a pid listed both as mine and as watched
                    // still gets unique keys; LazyColumn rejects duplicate keys.
                    items(mine, key = { "mine-${it.pid}" }) { pick ->
                        PoolPickRow(pick, selected)
                    }
                }
                if (comparePickerState(state).watched.isNotEmpty()) {
                    item { PoolCompareWatchedHeader() }
                    val watched = comparePickerState(state).watched
                    items(watched, key = { "watched-${it.pid}" }) { pick ->
                        PoolPickRow(pick, selected)
                    }
                }
            }
    }
}
// Bottom compare button, shown only once at least two items can be picked.
@Composable
private fun PoolCompareBottomBar(
    colors: DsColors,
    state: State<PoolComparePickerViewModel.State>,
    selected: SnapshotStateList<PoolComparePickerViewModel.Pick>,
    canCompare: Boolean,
    onCompare: (List<PoolComparePickerViewModel.Pick>) -> Unit,
) {
    // These are the same gates as the picker body, so the button never shows over the skeleton or
    // the too-few notice.
    if (!comparePickerState(state).hasLoaded || comparePickerState(state).totalSelectable < 2) {
        return
    }
    Box(
        Modifier
            .background(colors.sur)
            .navigationBarsPadding()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
    ) {
        // toList() hands the callback a copy taken at click time, not the live snapshot list that
        // keeps changing with later taps.
        DsPrimaryButton(
            text = if (canCompare) "开始对比（${selected.size} 件）" else "选 2–5 件开始对比",
            onClick = remember(onCompare) { { onCompare(selected.toList()) } },
            enabled = canCompare,
        )
    }
}
@Composable
private fun SectionLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelMedium,
        color = DsTheme.colors.ink3,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = DsSpace.snug),
    )
}
