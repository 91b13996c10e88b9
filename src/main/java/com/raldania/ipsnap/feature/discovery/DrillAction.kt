/*
 * Adapts the view model's drill call into a function value that takes a Node and hands back its
 * Boolean result unchanged.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.Node

private class DrillAction(
    private val viewModel: DiscoveryViewModel,
) : (Node) -> Boolean {
    // 返回下钻是否生效。
    override fun invoke(node: Node): Boolean {
        val viewModel = viewModel
        return viewModel.drill(node)
    }
}
