/*
 * Applies each non-null locate request through pick with its taxonomy, path and query; null
 * emissions do nothing.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.core.DiscoveryLocate

import kotlinx.coroutines.flow.FlowCollector

internal class RequestCollector(
    private val viewModel: DiscoveryViewModel,
) : FlowCollector<DiscoveryLocate.Request?> {

    override suspend fun emit(request: DiscoveryLocate.Request?) {
        request?.let {
            viewModel.pick(it.taxonomy, it.path, it.query)
            // Runs only after pick returns, so consume follows every applied request.
            viewModel.locate.consume()
        }
    }
}
