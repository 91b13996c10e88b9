package com.raldania.ipsnap.feature.enterprise

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

// Colour lookup by company name for the benchmark pie slices.
// Same pattern as `BenchmarkColorLookup`.
internal class BenchmarkColorLookup2(
    private val palette: List<Color>,
    private val uiState: State<BenchmarkViewModel.State>,
) : (String) -> Color {
    /**
     * Hands over the State holder itself, so lookups reflect state at call time.
     */
    override fun invoke(name: String): Color = benchmarkColorOf(palette, uiState, name)
}
