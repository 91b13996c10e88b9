package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// Row content for the picker list in BenchmarkPickerSheet.
// Holds the items list and the two deps the row callback uses.
private class BenchmarkPickerItemContent(
    private val items: List<String>,
    private val viewModel: BenchmarkViewModel,
    private val uiState: State<BenchmarkViewModel.State>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be within items or this throws.
        val name = items[index]
        // Reading value here makes this row recompose whenever the state changes.
        val state = uiState.value
        // Keyed on viewModel, so the selection callback survives recomposition and is rebuilt only
        // when the ViewModel changes.
        val onSelect = remember(viewModel) { viewModel::toggle }
        PickerRow(name, null, state, onSelect)
    }
}
