/*
 * Wraps the view model's loadOrders call as a no-argument function value.
 */
package com.raldania.ipsnap.feature.member

/**
 * loadOrders() 的函数引用回调。
 */
private class LoadOrdersAction(
    private val viewModel: MemberViewModel,
) : (() -> Unit) {
    override fun invoke() {
        viewModel.loadOrders()
    }
}
