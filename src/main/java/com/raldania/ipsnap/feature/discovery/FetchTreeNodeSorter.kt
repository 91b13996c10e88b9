/*
 * Sorts nodes by count, highest first, because the arguments to compareValues are swapped; equal
 * counts compare as zero.
 */
package com.raldania.ipsnap.feature.discovery

import java.util.Comparator

class FetchTreeNodeSorter : Comparator<DiscoveryViewModel.Node> {
    override fun compare(
        a: DiscoveryViewModel.Node,
        b: DiscoveryViewModel.Node,
    ): Int = compareValues(b.count, a.count)
}
