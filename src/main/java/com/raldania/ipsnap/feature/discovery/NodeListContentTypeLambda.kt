/*
 * Turns a per-node contentType function into an index lookup by calling it on items[i].
 */
package com.raldania.ipsnap.feature.discovery

private class NodeListContentTypeLambda(
    private val contentType: (DiscoveryViewModel.Node) -> Any?,
    private val items: List<DiscoveryViewModel.Node>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
