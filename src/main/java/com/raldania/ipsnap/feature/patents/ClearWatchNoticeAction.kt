package com.raldania.ipsnap.feature.patents

/**
 * Action that clears the view model's watch notice.
 */
internal class ClearWatchNoticeAction(private val viewModel: PatentSearchViewModel) : () -> Unit {
    /**
     * Holds only the view model, so one instance can serve every call.
     */
    override fun invoke() = viewModel.clearWatchNotice()
}
