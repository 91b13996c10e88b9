/*
 * Waits for a prefetched overview result and returns its value, rethrowing the captured exception
 * when the fetch failed.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.generated.model.DiscoveryOverviewResponse

import kotlinx.coroutines.Deferred

private suspend fun awaitOverview(
    overview: Deferred<Result<DiscoveryOverviewResponse>>,
) = overview.await().getOrThrow()
