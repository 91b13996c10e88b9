package com.raldania.ipsnap.feature.patents

/**
 * Action that asks the view model to export the results as CSV.
 */
internal class ExportCsvAction(private val viewModel: PatentSearchViewModel) : () -> Unit {
    /**
     * Holds only the view model, so one instance can serve every tap.
     */
    override fun invoke() = viewModel.exportCsv()
}
