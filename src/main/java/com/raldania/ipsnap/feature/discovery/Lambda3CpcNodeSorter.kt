/*
 * Sorts CpcNode items by count, highest first, because the arguments to compareValues are swapped;
 * equal counts compare as zero.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.generated.model.CpcNode

import java.util.Comparator

class Lambda3CpcNodeSorter : Comparator<CpcNode> {
    override fun compare(
        a: CpcNode,
        b: CpcNode,
    ): Int = compareValues(b.count, a.count)
}
