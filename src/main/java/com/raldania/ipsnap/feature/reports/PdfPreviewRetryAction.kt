/*
 * Callable that triggers a retry on the preview ViewModel.
 */
package com.raldania.ipsnap.feature.reports

internal class PdfPreviewRetryAction(
    private val viewModel: PdfPreviewViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retry()
}
