package com.raldania.ipsnap.feature.discovery

/**
 * 赛道 Treemap 节点(纯数据;矩形计算与配色在 UI 层)。
 */
data class TreemapNode(
    /** industry 码。 */
    val code: String,
    /** 名称,可为 null。 */
    val name: String?,
    /** 公司数。 */
    val count: Int,
    /** 旧门类标记。 */
    val legacy: Boolean = false,
    /** 溢出合并块的条目数;null = 普通叶子。 */
    val overflowItems: Int? = null,
) {
    /** 旧类或溢出合并块。 */
    internal val muted: Boolean get() = legacy || overflowItems != null
}
