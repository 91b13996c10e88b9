/*
 * Shows a message on the given host and suspends until that snackbar is dismissed.
 */
package com.raldania.ipsnap.feature.reports

import androidx.compose.material3.SnackbarHostState

internal suspend fun showReportSnackbar(snackbar: SnackbarHostState, msg: String) {
    // No action label is passed, so the default short duration applies.
    snackbar.showSnackbar(msg)
}
