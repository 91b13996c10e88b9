/*
 * Sorts CodeCount items by count, highest first, because the arguments to compareValues are
 * swapped; equal counts compare as zero.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.generated.model.CodeCount

import java.util.Comparator

class FetchTreeCodeSorterB : Comparator<CodeCount> {
    override fun compare(
        a: CodeCount,
        b: CodeCount,
    ): Int = compareValues(b.count, a.count)
}
