/*
 * Renders the order at an index as an OrderRow, passing one callback that puts that order into the
 * shared detail state and another that reloads orders.
 */
package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.raldania.ipsnap.generated.model.Order

/** LazyColumn 的 item content：渲染一行订单。 */
private class OrderItemContent(
    private val items: List<Order>,
    private val viewModel: MemberViewModel,
    private val detail: MutableState<Order?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val order = items[index]
        OrderRow(
            order,
            { detail.value = order },
            viewModel::loadOrders,
        )
    }
}
