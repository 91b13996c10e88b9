/*
 * Lists the ranking boards the discovery screen can show, each with a code, a title, a one-line
 * ranking basis and a global or China range. The icon and the node axis are derived per board by
 * exhaustive when branches, so any new constant must be added to both.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.R
import com.raldania.ipsnap.generated.model.RankingEntry

/** 榜单的前端元数据:范围 / 节点轴。 */
enum class RankingBoard(
    val code: String,
    val title: String,
    val question: String,
    val range: RankingRange,
) {
    /**
     * The first four boards have GLOBAL range; the last five have CHINA range.
     */
    HIGH_IMPACT("high_impact", "高影响力主体", "以被引证次数为排序依据。", RankingRange.GLOBAL),
    GLOBAL_LAYOUT("global_layout", "国际布局强者", "以同族布局为排序依据。", RankingRange.GLOBAL),
    TECH_FIELD("tech_field", "技术领域榜", "以 IPC 分类赛道体量为排序依据。", RankingRange.GLOBAL),
    COUNTRY_LAYOUT("country_layout", "国别布局榜", "以专利公开国布局为排序依据。", RankingRange.GLOBAL),
    STRNEW_TRACK("strnew_track", "战新赛道分布", "以战略新兴赛道专利数量为排序依据。", RankingRange.CHINA),
    AGENCY("agency", "代理机构榜", "以代理机构聚合专利数量为排序依据。", RankingRange.CHINA),
    HIGH_VALUE("high_value", "高价值专利主体", "以评分 ≥90 的专利数量为排序依据。", RankingRange.CHINA),
    ACQUIRER("acquirer", "累计受让方", "以专利权转移的受让方聚合为排序依据。", RankingRange.CHINA),
    SEP_HOLDER("sep_holder", "SEP 持有者", "以持有的标准必要专利数为排序依据。", RankingRange.CHINA);

    val icon: Int
        get() = when (this) {
            HIGH_IMPACT -> R.drawable.ic_flame
            GLOBAL_LAYOUT -> R.drawable.ic_globe
            TECH_FIELD -> R.drawable.ic_grid
            COUNTRY_LAYOUT -> R.drawable.ic_map
            STRNEW_TRACK -> R.drawable.ic_pie
            AGENCY -> R.drawable.ic_bank
            HIGH_VALUE -> R.drawable.ic_star
            ACQUIRER -> R.drawable.ic_swap_horiz
            SEP_HOLDER -> R.drawable.ic_verified
        }

    /**
     * 技术领域榜:标签与代码不同时,在标签前拼上代码。其它情况只显示标签。
     */
    fun rowLabel(entry: RankingEntry): String = when {
        // For example, key G06F with label Computing gives "G06F Computing". When the label equals
        // the key, only the label is shown, so the code never appears twice.
        this == TECH_FIELD && entry.label != entry.key -> "${entry.key} ${entry.label}"
        else -> entry.label
    }

    /** 节点轴;null 表示该榜单没有节点轴。 */
    val nodeAxis: String?
        get() = when (this) {
            // Only TECH_FIELD and STRNEW_TRACK have an axis; every other board yields null.
            HIGH_IMPACT, GLOBAL_LAYOUT, COUNTRY_LAYOUT, AGENCY,
            HIGH_VALUE, ACQUIRER, SEP_HOLDER -> null
            TECH_FIELD -> "tech"
            STRNEW_TRACK -> "strnew"
        }

}
