/*
 * Callback that passes each call straight to the view model's load.
 */
package com.raldania.ipsnap.feature.notifications

/** Loads the notifications. */
private class LoadAction(
    private val viewModel: NotificationsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.load()
}
