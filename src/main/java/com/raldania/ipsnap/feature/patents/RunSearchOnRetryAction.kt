package com.raldania.ipsnap.feature.patents

import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Retry action for the results pane: runs [runSearch] again with its default query argument,
 * the same way [RunSearchOnDoneAction] does.
 */
internal class RunSearchOnRetryAction(
    private val history: SearchHistory,
    private val keyboard: SoftwareKeyboardController?,
    private val viewModel: PatentSearchViewModel,
    private val uiState: androidx.compose.runtime.State<PatentSearchViewModel.State>,
) : () -> Unit {
    /**
     * This is the same call as RunSearchOnDoneAction, so retry and submit behave alike. Each retry
     * reads the latest state through the holder.
     */
    override fun invoke() = runSearch(history, keyboard, viewModel, uiState)
}
