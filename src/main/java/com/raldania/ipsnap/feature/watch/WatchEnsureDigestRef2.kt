/*
 * Another (String) -> Unit wrapper that hands its argument straight to
 * WatchViewModel.ensureDigest.
 */
package com.raldania.ipsnap.feature.watch

internal class WatchEnsureDigestRef2(private val receiver: WatchViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = receiver.ensureDigest(p1)
}
