package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Kurum karşılaştırma sonucu: boyutlar, metrikler, kalemler,
 * kalibrasyon ve maliyet bilgisi.
 */
@Serializable
data class EnterpriseBenchmarkResponse(
    val dimensions: List<BenchmarkDimension>,
    val metrics: List<BenchmarkMetric>,
    val items: List<BenchmarkItem>,
    val calibration: BenchmarkCalibration,
    val cost: BenchmarkCost,
)
