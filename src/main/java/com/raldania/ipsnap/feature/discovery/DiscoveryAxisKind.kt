/*
 * Lists the ranking axes of the discovery view, each with a section title and an optional
 * subscription taxonomy. Only GEO has no taxonomy, and only GEO changes its title for the Chinese
 * database.
 */
package com.raldania.ipsnap.feature.discovery

/**
 * 轴排行区所属的维度：决定区块标题、能否订阅，以及订阅时写入的 taxonomy。
 */
enum class DiscoveryAxisKind(
    private val title: String,
    /** 订阅用的 taxonomy；null 表示该维度不可订阅（地域）。 */
    val subscribeTaxonomy: String?,
) {
    IPC("IPC 小类排行", "ipc"),
    CPC("CPC 小类排行", "cpc"),
    STRNEW("战新赛道排行", "strnew"),
    NEC("国民经济行业排行", "nec"),
    GEO("申请人来源排行", null),
    ;

    val isSubscribable: Boolean get() = subscribeTaxonomy != null

    /** 地域轴在中国库按省份排行，其它库按申请人所属国。 */
    fun topTitle(cn: Boolean): String = if (this == GEO && cn) "省份排行" else title
}
