package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.ui.components.DsSearchField
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

// Builds the content of the benchmark picker sheet: the search field, the
// results list, and the callbacks that update the search text and history.
@Composable
private fun BenchmarkPickerSheetContent(
    model: BenchmarkViewModel,
    history: EnterpriseSearchHistory,
    state: State<*>,
    colors: DsColors,
    query: MutableState<String>,
    inner: PaddingValues,
) {
    Column(modifier = Modifier.padding(inner).fillMaxSize()) {
        // Searching sends the field's current text, and the history entry is added only when the
        // model calls back with the typed text.
        DsSearchField(
            query.value,
            "按主体全称搜索",
            Modifier.fillMaxWidth().padding(DsSpace.margin),
            onValueChange = {
                query.value = it
                // An emptied field also drops the previous results.
                if (it.isBlank()) model.clearSearch()
            },
            onSearch = {
                model.search(query.value) { typed -> history.add(typed) }
            },
        )
        // weight(1f) gives the list only the height left below the search field, so the list
        // scrolls within it rather than pushing the field off screen.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(horizontal = DsSpace.margin, vertical = DsSpace.row),
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // The LazyListScope receiver is passed explicitly as this.
            benchmarkPickerResults(history, state, model, query, colors, this)
        }
    }
}
