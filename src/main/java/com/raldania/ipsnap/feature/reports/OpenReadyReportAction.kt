/*
 * Builds a no-argument lambda that calls the view model's openReadyReport only when invoked.
 */
package com.raldania.ipsnap.feature.reports

internal fun openReadyReportAction(viewModel: ReportLandingViewModel): () -> Unit = {
    viewModel.openReadyReport()
}
