/*
 * Zero-argument callback that, when invoked, passes the captured node n to onOpen.
 */
package com.raldania.ipsnap.feature.discovery

private class NodeClickAction(
    private val onOpen: (DiscoveryViewModel.Node) -> Unit,
    private val n: DiscoveryViewModel.Node,
) : () -> Unit {
    override fun invoke() {
        onOpen(n)
    }
}
