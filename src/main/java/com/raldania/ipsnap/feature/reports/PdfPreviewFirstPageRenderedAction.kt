/*
 * Callable that forwards the first-page-rendered signal to the preview ViewModel.
 */
package com.raldania.ipsnap.feature.reports

internal class PdfPreviewFirstPageRenderedAction(
    private val viewModel: PdfPreviewViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.firstPageRendered()
}
