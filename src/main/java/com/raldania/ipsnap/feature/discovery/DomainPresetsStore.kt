/*
 * Holds the discovery domain presets for the whole process. ensureLoaded fetches them through the
 * API once and publishes them on items, which stays empty until then.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.DomainPreset
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 进程级域名预设缓存：成功拉取一次后不再请求。
 */
@Singleton
class DomainPresetsStore @Inject constructor(
    private val api: ApiClient,
) {
    private val _items = MutableStateFlow<List<DomainPreset>>(emptyList())
    val items: StateFlow<List<DomainPreset>> = _items.asStateFlow()
    private var loaded = false

    suspend fun ensureLoaded() {
        if (loaded) return
        // Any exception from the request is caught here rather than thrown to the caller.
        runCatching { api.discoveryDomains() }.onSuccess { resp ->
            loaded = true
            _items.value = resp.items
        }
        // 失败不标记 loaded，下次调用时重试
    }
}
