package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.generated.model.PatentSummary

/**
 * Watch toggle for one results row: passes the row's summary to [onToggleWatch].
 */
internal class ItemToggleWatchAction(
    private val onToggleWatch: (PatentSummary) -> Unit,
    private val summary: PatentSummary,
) : () -> Unit {
    /**
     * Binds this row's summary, so the shared callback becomes a no-argument action.
     */
    override fun invoke() = onToggleWatch(summary)
}
