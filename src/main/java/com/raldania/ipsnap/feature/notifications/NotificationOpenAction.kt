package com.raldania.ipsnap.feature.notifications

import com.raldania.ipsnap.generated.model.Notification

/**
 * A row was tapped: mark the notification read and open the target its
 * route maps to, if there is one.
 */
internal class NotificationOpenAction(
    private val viewModel: NotificationsViewModel,
    private val item: Notification,
    private val onOpen: (NotificationTarget) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Runs first and unconditionally, so a row whose route maps to no target is still marked
        // read.
        viewModel.markRead(item.id)
        notificationTarget(item.payload.route, item.payload.orgname)
            ?.let(onOpen)
    }
}
