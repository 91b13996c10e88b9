/*
 * Calls loadMoreHistory for each emitted value of 1 or less; larger values are ignored.
 */
package com.raldania.ipsnap.feature.chat

import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreHistoryCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value <= 1) {
            viewModel.loadMoreHistory()
        }
    }
}
