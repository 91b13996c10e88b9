/*
 * Builds lazy-list item content that takes an index, looks up that section and renders it as a
 * card with the upgrade callback passed through.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldania.ipsnap.data.DeepSection

internal fun relatedTabSectionItem(
    items: List<DeepSection>,
    onUpgrade: () -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val section = items[index]
    DeepSectionCard(
        section = section,
        onUpgrade = onUpgrade
    )
}
