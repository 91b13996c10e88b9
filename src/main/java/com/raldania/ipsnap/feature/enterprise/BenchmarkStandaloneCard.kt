package com.raldania.ipsnap.feature.enterprise

import com.raldania.ipsnap.generated.model.BenchmarkScale

// Per-scale input for a benchmark pie card.
data class BenchmarkStandaloneCard(
    val key: String,
    val label: String,
    val scale: BenchmarkScale,
    val cells: List<BenchmarkCell>,
)
