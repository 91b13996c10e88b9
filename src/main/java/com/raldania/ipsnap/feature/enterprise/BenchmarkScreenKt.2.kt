package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// Picker list sections: current selection, search results (or loading / error / hint),
// followed enterprises and search history.
private fun LazyListScope.pickerSheetItems(
    history: EnterpriseSearchHistory,
    state: State<BenchmarkViewModel.State>,
    model: BenchmarkViewModel,
    query: MutableState<String>,
    colors: DsColors,
) {
    if (state.value.selected.isNotEmpty()) {
        item { PickerHeader("已选 ${state.value.selected.size} / 5") }
        // Keys carry a section prefix because one code can appear in several sections at once, and
        // keys must be unique across the whole lazy list.
        items(state.value.selected, key = { "sel-$it" }) { pickerSheetRow(it, model, state) }
    }
    if (query.value.isNotBlank()) {
        item { PickerHeader("搜索结果") }
        // Order matters: a search in progress hides any old error, and an error hides the
        // empty-results hint.
        if (state.value.searching) {
            item {
                Box(
                    Modifier.fillMaxWidth().padding(DsSpace.section),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = colors.ink3,
                        strokeWidth = 2.dp,
                    )
                }
            }
        } else if (state.value.searchError != null) {
            // Read once here so the item lambda, which runs later, shows the same error that was
            // just checked instead of reading the state again.
            val searchError = state.value.searchError!!
            item {
                Text(searchError, color = colors.ink3, style = MaterialTheme.typography.bodySmall)
            }
        } else if (state.value.hits.isEmpty()) {
            item {
                Text(
                    "回车搜索。需要主体全称，简称查不到。",
                    color = colors.ink3,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } else {
            items(state.value.hits, key = { "hit-$it" }) { pickerSheetRow(it, model, state) }
        }
    }
    if (state.value.follows.isNotEmpty()) {
        item { PickerHeader("关注") }
        items(state.value.follows, key = { "fol-$it" }) { pickerSheetRow(it, model, state) }
    }
    if (history.items.isNotEmpty()) {
        item { PickerHeader("最近搜索") }
        items(history.items, key = { "his-$it" }) { pickerSheetRow(it, model, state) }
    }
}

@Composable
internal fun PickerHeader(s: String) {
    Text(
        s,
        color = DsTheme.colors.ink3,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(top = DsSpace.block, bottom = DsSpace.tight),
    )
}

@Composable
internal fun pickerSheetRow(code: String, model: BenchmarkViewModel, state: State<BenchmarkViewModel.State>) {
    val col = DsTheme.colors
    // Clickable comes before padding so the padded area is also part of the tap target. Tapping
    // toggles the code in every section where it appears.
    Row(
        Modifier.fillMaxWidth().clickable { model.toggle(code) }.padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(code, color = col.ink1, modifier = Modifier.weight(1f))
        // Checked against the current selection, so rows in results, follows and history also show
        // the tick.
        if (code in state.value.selected) {
            Text("✓", color = col.ink3, style = MaterialTheme.typography.bodySmall)
        }
    }
}
