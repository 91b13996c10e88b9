package com.raldania.ipsnap.feature.patents

/**
 * Action that clears the view model's export error.
 */
internal class ClearExportErrorAction(private val viewModel: PatentSearchViewModel) : () -> Unit {
    /**
     * Holds only the view model, so one instance can serve every call.
     */
    override fun invoke() = viewModel.clearExportError()
}
