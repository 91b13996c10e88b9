/*
 * Function object whose invocation forwards to the view model's clearSubscribeNote.
 */
package com.raldania.ipsnap.feature.discovery

private class NodeDashboardClearSubscribeNote(private val receiver: NodeDashboardViewModel) : () -> Unit {
    override fun invoke() = receiver.clearSubscribeNote()
}
