/*
 * Makes the same call as LoadAction: each call triggers the view model's load.
 */
package com.raldania.ipsnap.feature.notifications

/** Loads the notifications again. */
private class ReloadAction(
    private val viewModel: NotificationsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.load()
}
