/*
 * Maps backend verb keys to the label, category, icon and colour used to render them, and derives
 * verb sets by category from that one table. Colours are stored as lambdas on DsColors, so callers
 * resolve them against whatever palette they hold. Lookups go through spec(), which yields null
 * for unknown keys.
 */
package com.raldania.ipsnap.core

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsColors

/**
 * Display specs for the intel verbs: short tag, full name, category, icon and tint.
 *
 * Verbs without a category are system verbs.
 */
object IntelVerbCatalog {

    /**
     * The title is the display label for a group; verbs() collects the keys whose spec carries
     * that category.
     */
    enum class Category(val title: String) {
        OWNERSHIP("权属"),
        SURVIVAL("存亡"),
        LEGAL("法律"),
        GROWTH("新增"),
        DOMAIN("领域"),
    }

    /**
     * tint holds no colour itself: a caller invokes spec.tint(colors) with a DsColors receiver, so
     * the result follows the palette passed in. A tag need not be unique: "expiring" and
     * "membership_expiring" both use "到期".
     */
    data class Spec(
        val tag: String,
        val fullName: String,
        val category: Category?,
        @DrawableRes val icon: Int,
        val tint: DsColors.() -> Color,
    )

    /**
     * Because mapOf keeps insertion order, systemVerbs and verbs() return keys in this declaration
     * order.
     */
    val specs: Map<String, Spec> = mapOf(
        "new_patent"               to Spec("新增", "新增专利",           Category.GROWTH,    R.drawable.ic_doc_add,      { ph }),
        "granted"                  to Spec("授权", "专利授权",           Category.GROWTH,    R.drawable.ic_verified,     { jade }),
        "lapsed"                   to Spec("失效", "专利失效",           Category.SURVIVAL,  R.drawable.ic_warning,      { coral }),
        "expiring"                 to Spec("到期", "临近到期",           Category.SURVIVAL,  R.drawable.ic_alarm,        { coral }),
        "legal_status_changed"     to Spec("状态", "法律状态变更",       Category.SURVIVAL,  R.drawable.ic_swap,         { coral }),
        "invalidation_filed"       to Spec("无效", "被提无效",           Category.LEGAL,     R.drawable.ic_shield_x,     { amber }),
        "oral_hearing_scheduled"   to Spec("口审", "口审安排",           Category.LEGAL,     R.drawable.ic_groups,       { amber }),
        "reexam_decided"           to Spec("复审", "复审决定",           Category.LEGAL,     R.drawable.ic_undo,         { amber }),
        "judgment_issued"          to Spec("判决", "判决下达",           Category.LEGAL,     R.drawable.ic_gavel,        { amber }),
        "protection_scope_changed" to Spec("权项", "保护范围变更",       Category.LEGAL,     R.drawable.ic_list_alt,     { amber }),
        "cited_by_competitor"      to Spec("引证", "被竞对引证",         Category.LEGAL,     R.drawable.ic_hub,          { violet }),
        "domain_volume_spike"      to Spec("放量", "领域放量",           Category.DOMAIN,    R.drawable.ic_trending_up,  { violet }),
        "domain_theme_shifted"     to Spec("重心", "技术重心转移",       Category.DOMAIN,    R.drawable.ic_target,       { violet }),
        "family_expanded"          to Spec("同族", "同族扩张",           Category.OWNERSHIP, R.drawable.ic_globe,        { cyan }),
        "transferred"              to Spec("转让", "专利转让",           Category.OWNERSHIP, R.drawable.ic_swap_horiz,   { cyan }),
        "licensed"                 to Spec("许可", "许可备案",           Category.OWNERSHIP, R.drawable.ic_signature,    { cyan }),
        "pledged"                  to Spec("质押", "质押 / 保全",        Category.OWNERSHIP, R.drawable.ic_lock_doc,     { cyan }),
        // system verbs (no category)
        "report_ready"             to Spec("报告", "报告完成",           null,               R.drawable.ic_doc_text,     { cyan }),
        "order_paid"               to Spec("订阅", "订阅成功",           null,               R.drawable.ic_crown,        { memberGold }),
        "membership_expiring"      to Spec("到期", "会员到期",           null,               R.drawable.ic_alarm,        { amber }),
    )

    /** Verbs whose spec has no category. */
    val systemVerbs: Set<String> = specs.filterValues { it.category == null }.keys

    /**
     * These keys have no entry in specs, so spec("weekly_digest") returns null and they are in no
     * category set.
     */
    val digestVerbs: Set<String> = setOf("weekly_digest", "monthly_recap")

    /**
     * Returns null when verb is null or has no entry, so unknown keys never throw.
     */
    fun spec(verb: String?): Spec? = verb?.let { specs[it] }

    /**
     * The table is filtered again on every call. For example, verbs(Category.DOMAIN) gives
     * domain_volume_spike and then domain_theme_shifted.
     */
    fun verbs(category: Category): Set<String> =
        specs.filterValues { it.category == category }.keys
}
