/*
 * Maps a list index to a key by applying key to items[i].
 */
package com.raldania.ipsnap.feature.discovery

private class NodeListKeyLambda(
    private val key: (DiscoveryViewModel.Node) -> Any?,
    private val items: List<DiscoveryViewModel.Node>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
