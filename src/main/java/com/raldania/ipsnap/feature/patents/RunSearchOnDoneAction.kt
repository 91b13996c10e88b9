/*
 * Submits a search: the action calls runSearch, which records the query in history, hides the
 * keyboard when one exists, then sets the view model's query before starting its search.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Submit action for the search field: runs [runSearch] with its default query argument.
 */
internal class RunSearchOnDoneAction(
    private val history: SearchHistory,
    private val keyboard: SoftwareKeyboardController?,
    private val viewModel: PatentSearchViewModel,
    private val uiState: androidx.compose.runtime.State<PatentSearchViewModel.State>,
) : () -> Unit {
    /**
     * The default query reads uiState.value on each call, so it uses the text current at submit
     * time, not when the action was built.
     */
    override fun invoke() = runSearch(history, keyboard, viewModel, uiState)
}

/** 提交检索：记入历史、收起键盘，以 [query]（默认为当前输入）从第一条重检。 */
internal fun runSearch(
    history: SearchHistory,
    keyboard: SoftwareKeyboardController?,
    viewModel: PatentSearchViewModel,
    uiState: androidx.compose.runtime.State<PatentSearchViewModel.State>,
    query: String = uiState.value.query,
) {
    history.add(query)
    keyboard?.hide()
    viewModel.setQuery(query)
    viewModel.search()
}
