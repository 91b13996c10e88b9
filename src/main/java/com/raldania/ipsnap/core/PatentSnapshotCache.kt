package com.raldania.ipsnap.core

import com.raldania.ipsnap.generated.model.PatentSummary
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 详情页「即时首帧」的单条缓存（Hilt 单例）。列表里刚拿到的 [PatentSummary] 记在这里，
 * 详情页同 pid 即可用它占位首帧。
 *
 * 单条覆盖：只保留最近一次 [offer] 的条目。
 */
@Singleton
class PatentSnapshotCache @Inject constructor() {
    /**
     * There is a single slot, so offering another pid evicts the previous entry. take does not
     * clear it.
     */
    private var last: PatentSummary? = null

    /** 记下刚拿到的条目，供随后打开的详情页占位。 */
    fun offer(summary: PatentSummary) { last = summary }

    /** 取 [pid] 对应的缓存概要；未命中返 null。 */
    fun take(pid: String): PatentSummary? = last?.takeIf { it.pid == pid }
}
