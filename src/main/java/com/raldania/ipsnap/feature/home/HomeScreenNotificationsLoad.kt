/*
 * Wraps a NotificationsViewModel as a no-argument function that calls its load method on every
 * invocation.
 */
package com.raldania.ipsnap.feature.home

import com.raldania.ipsnap.feature.notifications.NotificationsViewModel

// 对 NotificationsViewModel::load 的函数引用。
private class HomeScreenNotificationsLoad(
    private val receiver: NotificationsViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.`load`()
    }
}
