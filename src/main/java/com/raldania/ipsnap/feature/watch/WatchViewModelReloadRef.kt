/*
 * Exposes WatchViewModel.reload as a no-argument function that can be passed where a callback is
 * expected.
 */
package com.raldania.ipsnap.feature.watch

internal class WatchViewModelReloadRef(private val receiver: WatchViewModel) : () -> Unit {
    override fun invoke() = receiver.reload()
}
