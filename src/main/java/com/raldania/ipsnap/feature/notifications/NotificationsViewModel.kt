/*
 * Exposes the notification store's state and actions to the screen and adds a local, optional
 * category selection that starts as null. Loading, paging and read marking pass straight through
 * to the store. The category is not applied here; callers pass it into visibleItems, a pure filter
 * that applies scope first, then entity, then category.
 */
package com.raldania.ipsnap.feature.notifications

import androidx.lifecycle.ViewModel
import com.raldania.ipsnap.core.IntelVerbCatalog
import com.raldania.ipsnap.generated.model.Notification
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 通知中心 VM：分页/已读/刷新委托给 [NotificationsStore]。
 */
class NotificationsViewModel @Inject constructor(
    private val store: NotificationsStore,
) : ViewModel() {
    /** 通知范围：ALL 不滤；INTEL 排除系统与摘要类；SYSTEM 只含系统类。 */
    enum class Scope { ALL, INTEL, SYSTEM }

    val state = store.state

    private val _category = MutableStateFlow<IntelVerbCatalog.Category?>(null)
    val category = _category.asStateFlow()

    fun load() = store.load()
    fun ensureLoaded() = store.ensureLoaded()
    fun loadMore() = store.loadMore()

    fun markRead(id: String) = store.markRead(id)
    fun markAllRead() = store.markAllRead()

    fun setCategory(c: IntelVerbCatalog.Category?) { _category.value = c }

    companion object {
        /**
         * 按 Scope、实体和 Category 过滤通知列表。
         *
         * - 范围：INTEL 排除 system+digest；SYSTEM 只含 system；ALL 不滤
         * - 实体：strip 空格+\u3000+lowercase 后纯字串匹配
         * - Category 只在 INTEL 范围下生效
         */
        fun visibleItems(
            items: List<Notification>,
            scope: Scope,
            category: IntelVerbCatalog.Category? = null,
            entity: String? = null,
        ): List<Notification> {
            // A system verb appears under ALL and SYSTEM but not INTEL. A digest verb that is not
            // also a system verb appears only under ALL.
            var result = when (scope) {
                Scope.ALL -> items
                Scope.INTEL -> items.filter { it.type !in IntelVerbCatalog.systemVerbs && it.type !in IntelVerbCatalog.digestVerbs }
                Scope.SYSTEM -> items.filter { it.type in IntelVerbCatalog.systemVerbs }
            }
            // 过滤值与 payload.orgname 做同样的归一化；归一化后为空视为不过滤。
            val e = entity?.let { normalizedOrg(it) }
            if (!e.isNullOrEmpty()) {
                // A null orgname compares as empty, so it never matches a non-empty filter. For
                // example, a filter of "ACME" with spaces around it and an orgname of "acme" both
                // normalize to "acme".
                result = result.filter { normalizedOrg(it.payload.orgname ?: "") == e }
            }
            // Under ALL or SYSTEM, a selected category is ignored.
            if (category != null && scope == Scope.INTEL) {
                val allowed = IntelVerbCatalog.verbs(category)
                result = result.filter { it.type in allowed }
            }
            return result
        }

        /** 比对前归一化 orgname：去首尾空白、半/全角空格 + lowercase。 */
        internal fun normalizedOrg(raw: String): String = raw
            .trim()
            .replace(" ", "")     // U+0020
            .replace("　", "")   // U+3000
            .lowercase()
    }
}
