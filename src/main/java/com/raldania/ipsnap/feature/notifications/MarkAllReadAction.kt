/*
 * Callback that passes each call, with no arguments, to the view model's markAllRead.
 */
package com.raldania.ipsnap.feature.notifications

/** "Mark all read" action. */
private class MarkAllReadAction(
    private val viewModel: NotificationsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.markAllRead()
}
