package com.raldania.ipsnap.feature.enterprise

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

// Colour lookup by company name for the benchmark pie slices.
// Holds the `palette` and `uiState` references.
internal class BenchmarkColorLookup(
    private val palette: List<Color>,
    private val uiState: State<BenchmarkViewModel.State>,
) : (String) -> Color {
    /**
     * Passes the State holder, not its value, so each call sees current state.
     */
    override fun invoke(name: String): Color = benchmarkColorOf(palette, uiState, name)
}

/** 按公司名取色：结果列序优先，其次当前选择（见 [BenchmarkViewModel.State.colorIndex]）。 */
internal fun benchmarkColorOf(palette: List<Color>, uiState: State<BenchmarkViewModel.State>, name: String): Color =
    palette[uiState.value.colorIndex(name) % palette.size]
