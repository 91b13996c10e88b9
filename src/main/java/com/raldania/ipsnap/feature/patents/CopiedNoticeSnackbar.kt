/*
 * Shows a brief snackbar notice, suspending until it is dismissed.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.material3.SnackbarHostState

internal suspend fun showCopiedNotice(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("已复制申请号")
}
