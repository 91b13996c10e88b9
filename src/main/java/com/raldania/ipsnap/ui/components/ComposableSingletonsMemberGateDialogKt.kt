/*
 * Holds the fixed text labels for a member gate dialog's buttons as shared composable lambdas.
 */
package com.raldania.ipsnap.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsMemberGateDialogKt {
    /**
     * The RowScope receiver fits Material3 button content slots.
     */
    internal val gotItLabel: @Composable (RowScope.() -> Unit) = {
        Text("知道了")
    }

    internal val notNowLabel: @Composable (RowScope.() -> Unit) = {
        Text("暂不")
    }
}
