/*
 * Same forwarding as CandidatesLoadMore: invoking it calls loadMore on the held ClaimViewModel.
 */
package com.raldania.ipsnap.feature.onboarding

internal class CandidatesLoadMoreInner(private val receiver: ClaimViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.loadMore()
    }
}
