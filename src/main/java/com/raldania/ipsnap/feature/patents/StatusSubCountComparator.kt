/*
 * Sorts status sub-entries by count, largest first, by swapping compareValues' arguments.
 */
package com.raldania.ipsnap.feature.patents

// 子状态按数量降序
internal class StatusSubCountComparator : Comparator<PatentSearchViewModel.StatusSub> {
    /**
     * For counts 2 and 5, compareValues(5, 2) is positive, so 5 sorts first.
     */
    override fun compare(a: PatentSearchViewModel.StatusSub, b: PatentSearchViewModel.StatusSub): Int =
        compareValues(b.count, a.count)
}
