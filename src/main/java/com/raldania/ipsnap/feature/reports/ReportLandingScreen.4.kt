package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.ui.components.DsSearchField
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Handles each edit of the search field. The field text is updated first, then the model is told
 * about the change.
 */
private fun onSearchQueryChange(
    model: ReportLandingViewModel,
    queryText: MutableState<String>,
    state: State<ReportLandingViewModel.State>,
    v: String,
) {
    queryText.setQuery(v)
    // A selection made earlier no longer matches the edited text, so it is dropped before the
    // model sees the new query.
    if (state.landingState.hasSelection) model.clearSelection()
    model.onQueryChange(v)
}

private fun onClearQuery(model: ReportLandingViewModel, queryText: MutableState<String>) {
    queryText.setQuery("")
    // The field and the model's query state are reset together.
    model.clearQueryState()
}

@Composable
private fun LazyItemScope.suggestLockedItem(label: String, onUpgrade: (String?) -> Unit) {
    Spacer(DsSpace.row)
    SuggestLockedCard(label) { onUpgrade(null) }
}

@Composable
private fun LazyItemScope.dropdownItem(
    kind: ReportKind,
    store: DictionaryStore,
    keyboard: SoftwareKeyboardController?,
    model: ReportLandingViewModel,
    queryText: MutableState<String>,
    state: State<ReportLandingViewModel.State>,
) {
    Spacer(DsSpace.row)
    Dropdown(
        kind = kind,
        state = state.landingState,
        store = store,
        onSelect = { p ->
            keyboard?.hide()
            model.select(p)
            queryText.setQuery(p.displayNumber)
        },
        onSelectName = { name ->
            keyboard?.hide()
            model.select(name)
            queryText.setQuery(name)
        },
    )
}

@Composable
private fun LazyItemScope.suggestStatusItem(
    kind: ReportKind,
    model: ReportLandingViewModel,
    queryText: MutableState<String>,
    state: State<ReportLandingViewModel.State>,
) {
    // The retry reads the field's current text when tapped, not the text from when the row was
    // composed.
    SuggestStatusRow(kind, state.landingState) { model.retrySuggest(queryText.currentQuery()) }
}

@Composable
private fun LazyItemScope.previewItem(
    store: DictionaryStore,
    onView: (url: String, isHtml: Boolean) -> Unit,
    onNavigateSearch: (String) -> Unit,
    state: State<ReportLandingViewModel.State>,
) {
    Spacer(DsSpace.row)
    PreviewCard(state.landingState, store, onView, onNavigateSearch)
}

@Composable
private fun LazyItemScope.recentsItem(
    keyboard: SoftwareKeyboardController?,
    queryText: MutableState<String>,
    model: ReportLandingViewModel,
    state: State<ReportLandingViewModel.State>,
) {
    RecentsSection(state.landingState.recents) { term ->
        keyboard?.hide()
        queryText.setQuery(term)
        // Picking a recent term runs it as a query right away, as if it had been typed.
        model.onQueryChange(term)
    }
}

@Composable
private fun LazyItemScope.sampleItem(kind: ReportKind, onOpen: (String, String) -> Unit) {
    ReportSampleSection(kind = kind, onOpen = { url, title -> onOpen(url, title) })
}

// Fixed-height vertical gap.
@Composable
private fun Spacer(height: Dp) {
    Box(Modifier.height(height))
}

// ── Search field ──────────────────────────────────────────────────────────────

@Composable
private fun SearchField(
    kind: ReportKind,
    query: String,
    suggesting: Boolean,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
    onSubmit: () -> Unit,
) {
    val c = DsTheme.colors
    DsSearchField(
        value = query,
        onValueChange = onQueryChange,
        placeholder = kind.prompt,
        onSearch = onSubmit,
        onClear = onClear,
        trailing = if (suggesting) {
            {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp,
                    color = c.ink3,
                )
            }
        } else null,
    )
}
