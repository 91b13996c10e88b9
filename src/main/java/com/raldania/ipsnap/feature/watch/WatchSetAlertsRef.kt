/*
 * Wraps WatchViewModel.setAlerts as a (String, AlertLevel) -> Unit function, the same shape as the
 * rival list's onSetAlerts callback.
 */
package com.raldania.ipsnap.feature.watch

import com.raldania.ipsnap.generated.model.AlertLevel

internal class WatchSetAlertsRef(private val receiver: WatchViewModel) : (String, AlertLevel) -> Unit {
    override fun invoke(p1: String, p2: AlertLevel) = receiver.setAlerts(p1, p2)
}
