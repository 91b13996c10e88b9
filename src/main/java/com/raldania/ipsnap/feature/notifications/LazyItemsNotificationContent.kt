/*
 * Lazy-list item content that looks up the notification at the given index and gives
 * NotificationRow a remembered open action bound to that notification.
 */
package com.raldania.ipsnap.feature.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.raldania.ipsnap.generated.model.Notification

/** One notification row; tapping it marks it read and opens its target. */
private class LazyItemsNotificationContent(
    private val items: List<Notification>,
    private val viewModel: NotificationsViewModel,
    private val onOpen: (NotificationTarget) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val notification = items[index]
        // Keyed on all three inputs, so the action is rebuilt only when one of them changes and
        // the row otherwise keeps the same instance.
        val function = remember(viewModel, notification, onOpen) {
            NotificationOpenAction(viewModel, notification, onOpen)
        }
        NotificationRow(notification, function)
    }
}
