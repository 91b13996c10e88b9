/*
 * Immutable serializable calibration record holding scale groups, orthogonal fields and two text
 * notes, with no logic of its own.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class BenchmarkCalibration(
    val scales: List<BenchmarkScaleGroup>,
    val orthogonalFields: List<BenchmarkOrthogonalField>,
    val compositeScoreNote: String,
    val missingFieldNote: String,
)
