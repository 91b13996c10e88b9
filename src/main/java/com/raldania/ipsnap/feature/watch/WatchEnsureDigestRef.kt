/*
 * Wraps WatchViewModel.ensureDigest as a (String) -> Unit function and passes the string through
 * unchanged.
 */
package com.raldania.ipsnap.feature.watch

internal class WatchEnsureDigestRef(private val receiver: WatchViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = receiver.ensureDigest(p1)
}
