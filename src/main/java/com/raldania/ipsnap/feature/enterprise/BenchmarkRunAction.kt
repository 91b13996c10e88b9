package com.raldania.ipsnap.feature.enterprise

// Callback that starts a benchmark run on the ViewModel.
internal class BenchmarkRunAction(
    private val viewModel: BenchmarkViewModel,
) : () -> Unit {
    /**
     * Each call goes straight to runBenchmark; this class keeps no state.
     */
    override fun invoke() = viewModel.runBenchmark()
}
