/*
 * Holds reusable composable lambdas for the advanced filter sheet, built once and shared by every
 * place that uses them.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAdvancedFilterSheetKt {

    // --- Constants ---
    val advancedFilterTitle: @Composable () -> Unit = {
        Text(text = "高级筛选", style = MaterialTheme.typography.titleMedium)
    }

    /**
     * Renders nothing, so it can fill a column section slot that has no content.
     */
    val advancedFilterSectionEmpty: @Composable ColumnScope.() -> Unit = {}

}
