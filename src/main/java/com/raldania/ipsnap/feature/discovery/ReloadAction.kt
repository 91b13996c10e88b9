/*
 * Invoking it calls the view model's load with no arguments and returns nothing.
 */
package com.raldania.ipsnap.feature.discovery

private class ReloadAction(
    private val viewModel: DiscoveryViewModel,
) : () -> Unit {
    override fun invoke() {
        val viewModel = viewModel
        viewModel.load()
    }
}
