package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.core.PatentSnapshotCache
import com.raldania.ipsnap.generated.model.PatentSummary

/**
 * Opens a result row: hands the row's [PatentSummary] to the [PatentSnapshotCache], then
 * calls [onOpen] with the patent's id.
 */
internal class OpenPatentAction(
    private val snapshots: PatentSnapshotCache,
    private val summary: PatentSummary,
    private val onOpen: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Offered first, so the summary is already in the cache when onOpen runs with its id.
        snapshots.offer(summary)
        onOpen(summary.pid)
    }
}
