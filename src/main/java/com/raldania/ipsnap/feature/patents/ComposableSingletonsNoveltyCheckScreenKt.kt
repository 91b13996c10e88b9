/*
 * Holds composable lambdas for the novelty check screen: a title styled like a medium title, plus
 * lazy list items that call SectionTitle or HintCard.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsNoveltyCheckScreenKt {

    // --- Constants ---
    val noveltyTitle: @Composable () -> Unit = {
        Text(text = "查新助手", style = MaterialTheme.typography.titleMedium)
    }
    /**
     * Its LazyItemScope receiver lets it be passed straight in as the content of a lazy list item.
     */
    val topSimilarTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(text = "最相似的专利")
    }
    val nextStepTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(text = "下一步")
    }
    val hintCard: @Composable LazyItemScope.() -> Unit = {
        HintCard()
    }

}
