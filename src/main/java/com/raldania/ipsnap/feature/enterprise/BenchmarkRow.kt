package com.raldania.ipsnap.feature.enterprise

import com.raldania.ipsnap.generated.model.BenchmarkScale

/** One metric row, with a cell per org. */
data class BenchmarkRow(
    val key: String,
    val label: String,
    val scale: BenchmarkScale,
    /** Whether higher values are better for this metric. */
    val higherIsBetter: Boolean,
    /** The orgs' cells for this metric. */
    val cells: List<BenchmarkCell>,
)
