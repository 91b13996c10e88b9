/*
 * Waits for a prefetched overview result and passes its value to applyOverview, or null when the
 * fetch failed.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.generated.model.DiscoveryOverviewResponse

import kotlinx.coroutines.Deferred

private suspend fun DiscoveryViewModel.awaitAndApplyOverview(
    overview: Deferred<Result<DiscoveryOverviewResponse>>,
) = applyOverview(overview.await().getOrNull())
