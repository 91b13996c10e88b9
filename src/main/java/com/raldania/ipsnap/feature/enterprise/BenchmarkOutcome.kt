package com.raldania.ipsnap.feature.enterprise

import com.raldania.ipsnap.generated.model.BenchmarkItem

/** The matched per-metric tables, together with any typed names that matched nothing. */
data class BenchmarkOutcome(
    val items: List<BenchmarkItem>,
    val unmatchedNames: List<String>,
    val hasAnyMatch: Boolean,
    /** Labels of the radar axes. */
    val radarAxisLabels: List<String>,
    /** Polygons drawn on the radar, one per org. */
    val radarSeries: List<BenchmarkRadarSeries>,
    /** Scalar metrics shown as a per-org card instead of a row. */
    val standaloneCards: List<BenchmarkStandaloneCard>,
    /** The per-metric rows. */
    val hardRows: List<BenchmarkRow>,
)
