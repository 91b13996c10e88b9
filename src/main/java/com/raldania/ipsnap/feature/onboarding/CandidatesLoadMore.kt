/*
 * Holds a ClaimViewModel so that loadMore can be passed wherever a no-argument function is
 * expected.
 */
package com.raldania.ipsnap.feature.onboarding

/**
 * 转调 ClaimViewModel.loadMore()，加载下一页候选。
 */
internal class CandidatesLoadMore(private val receiver: ClaimViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.loadMore()
    }
}
