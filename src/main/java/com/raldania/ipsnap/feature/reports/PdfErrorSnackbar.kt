/*
 * Shows a PDF error message in a snackbar on this host state.
 */
package com.raldania.ipsnap.feature.reports

import androidx.compose.material3.SnackbarHostState

internal suspend fun SnackbarHostState.showPdfError(message: String) {
    showSnackbar(message)
}
