/*
 * Renders one PDF page into produced bitmap state and reports when the first page is done.
 */
package com.raldania.ipsnap.feature.reports

import android.graphics.Bitmap
import androidx.compose.runtime.ProduceStateScope

internal suspend fun ProduceStateScope<Bitmap?>.renderPageBitmap(
    source: PdfSource,
    index: Int,
    widthPx: Int,
    onFirstPageRendered: () -> Unit,
) {
    value = source.renderPage(index, widthPx)
    // Only page zero reports back, which marks the first page as drawn.
    if (index == 0) onFirstPageRendered()
}
