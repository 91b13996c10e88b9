package com.raldania.ipsnap.feature.enterprise

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

// Colour lookup by company name for the benchmark pie slices.
// Holds the palette + uiState refs; the per-name lookup is the same
// `benchmarkColorOf` helper used by the other lookups.
internal class BenchmarkColorLookup4(
    private val palette: List<Color>,
    private val uiState: State<BenchmarkViewModel.State>,
) : (String) -> Color {
    /**
     * Forwards the State object rather than a snapshot, so each lookup reads whatever state is
     * current.
     */
    override fun invoke(name: String): Color = benchmarkColorOf(palette, uiState, name)
}
