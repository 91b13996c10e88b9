/*
 * Renders one lazy-list row: it fetches the message at the index and passes MessageRow retry and
 * resend callbacks bound to its id, remembered per view model and message so recompositions reuse
 * them.
 */
package com.raldania.ipsnap.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ItemContentLambda(
    private val items: List<ChatMessage>,
    private val viewModel: ChatViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        idx: Int,
    ) {
        val message = items[idx]
        MessageRow(
            message,
            remember(viewModel, message) { { viewModel.retry(message.id) } },
            remember(viewModel, message) { { viewModel.resend(message.id) } },
        )
    }
}
