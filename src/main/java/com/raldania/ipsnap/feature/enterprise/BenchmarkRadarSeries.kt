package com.raldania.ipsnap.feature.enterprise

/** One org's polygon on the radar. */
data class BenchmarkRadarSeries(
    val orgname: String,
    /** `(axis label, value)` pairs. */
    val axes: List<Pair<String, Double>>,
    /** Axis labels this org has no value for. */
    val missingAxes: List<String>,
)
