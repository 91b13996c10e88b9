/*
 * Forwards a region code and a force flag to the view model's loadCities as a two-argument
 * function value.
 */
package com.raldania.ipsnap.feature.discovery

private class LoadCitiesAction(
    private val viewModel: DiscoveryViewModel,
) : (String, Boolean) -> Unit {
    override fun invoke(
        code: String,
        force: Boolean,
    ) {
        val viewModel = viewModel
        viewModel.loadCities(code, force)
    }
}
