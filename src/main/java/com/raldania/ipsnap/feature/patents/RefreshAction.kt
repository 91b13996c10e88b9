package com.raldania.ipsnap.feature.patents

/**
 * Action that asks the view model to refresh.
 */
internal class RefreshAction(private val viewModel: PatentSearchViewModel) : () -> Unit {
    /**
     * Holds only the view model, so one instance can serve every call.
     */
    override fun invoke() = viewModel.refresh()
}
