/*
 * Requests the overview for the state's axis and scope keys, wrapping any thrown exception in a
 * Result.
 */
package com.raldania.ipsnap.feature.discovery

private suspend fun DiscoveryViewModel.fetchOverview(state: DiscoveryViewModel.State) =
    runCatching { api.discoveryOverview(state.axis.key, state.dbScope.key) }
