package com.raldania.ipsnap.core

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 把详情页的定位请求带到发现页。
 *
 * 单例由 Hilt 负责，串联两端：详情页 [request]（带 taxonomy + 路径 + 查询词），
 * 发现页据 [pending] 处理后 [consume] 清空。
 */
@Singleton
class DiscoveryLocate @Inject constructor() {

    private val _pending = MutableStateFlow<Request?>(null)
    val pending: StateFlow<Request?> = _pending.asStateFlow()

    /** 详情页发起：登记一条待发现页处理的定位请求。 */
    fun request(taxonomy: String, path: List<String>, query: String) {
        // Only one request is kept. A newer request replaces an unconsumed one, and an equal
        // request is not re-emitted.
        _pending.value = Request(taxonomy, path, query)
    }

    /** 发现页消费：处理后清空，避免重复触发。 */
    fun consume() {
        // Clearing stops a collector that resubscribes from replaying the same locate.
        _pending.value = null
    }

    /** 定位请求：[taxonomy] + 路径 + 查询词。 */
    data class Request(val taxonomy: String, val path: List<String>, val query: String)
}
