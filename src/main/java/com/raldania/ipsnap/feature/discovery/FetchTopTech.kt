/*
 * Calls discoveryTech with fixed arguments "strnew", 1 and null plus the scope key; exceptions
 * propagate.
 */
package com.raldania.ipsnap.feature.discovery

private suspend fun DiscoveryViewModel.fetchTopTech(scope: DiscoveryViewModel.DbScope) =
    api.discoveryTech("strnew", 1, null, scope.key)
