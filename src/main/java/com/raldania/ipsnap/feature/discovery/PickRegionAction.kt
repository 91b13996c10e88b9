/*
 * Bound to a single Node, it hands that node's code to onPick when invoked and takes no arguments
 * itself.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.Node

private class PickRegionAction(
    private val onPick: (String) -> Unit,
    private val item: Node,
) : () -> Unit {
    override fun invoke() {
        val onPick = onPick
        val item = item
        onPick(item.code)
    }
}
