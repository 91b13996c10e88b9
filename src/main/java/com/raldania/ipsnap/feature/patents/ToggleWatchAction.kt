package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.generated.model.PatentSummary

/**
 * Passes a patent to the view model to toggle whether it is watched.
 */
internal class ToggleWatchAction(private val viewModel: PatentSearchViewModel) : (PatentSummary) -> Unit {
    /**
     * The summary arrives per call, so one instance serves every row.
     */
    override fun invoke(summary: PatentSummary) = viewModel.toggleWatch(summary)
}
