/*
 * Calls discoveryTech with fixed arguments "strnew", 2 and null plus the scope key; exceptions
 * propagate.
 */
package com.raldania.ipsnap.feature.discovery

private suspend fun DiscoveryViewModel.fetchSubTech(scope: DiscoveryViewModel.DbScope) =
    api.discoveryTech("strnew", 2, null, scope.key)
