package com.raldania.ipsnap.generated.model

import kotlinx.serialization.json.JsonObject

/**
 * Hard metrics of one benchmark item, keyed by the metric keys listed in
 * [EnterpriseBenchmarkResponse.metrics]; the app reads every numeric value by key.
 */
typealias BenchmarkHardMetrics = JsonObject
