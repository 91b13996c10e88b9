/*
 * Defines the app's navigation destinations as a sealed set of serializable route values, so each
 * screen is named by a typed value whose properties carry its arguments. Objects stand for screens
 * without arguments, while data classes carry strings, nullable strings and booleans, with
 * defaults filling any value a caller leaves out. Because the interface is sealed, a when over
 * Route can be checked for completeness against these members.
 */
package com.raldania.ipsnap.ui.nav

import kotlinx.serialization.Serializable

/**
 * 类型安全路由（kotlinx 序列化）。
 * 筛选/查询类参数作为 route 参数传递。
 */
sealed interface Route {
    /**
     * Data objects hold no state, so every navigation to one yields the same destination value.
     */
    @Serializable data object Login : Route
    @Serializable data object Home : Route
    @Serializable data object Rankings : Route
    @Serializable data class RankingBoard(val board: String) : Route
    @Serializable data object Watch : Route
    @Serializable data object Chat : Route
    @Serializable data object Profile : Route
    @Serializable data object Discovery : Route

    @Serializable data object NewsList : Route
    @Serializable data object MyReports : Route
    @Serializable data object MyPatents : Route
    @Serializable data object OrderCenter : Route
    @Serializable data object Novelty : Route
    @Serializable data object Claim : Route
    @Serializable data object AddRival : Route
    @Serializable data object Feedback : Route
    @Serializable data object NotificationSettings : Route
    @Serializable data object HelpCenter : Route
    @Serializable data object About : Route

    @Serializable data class PatentDetail(val pid: String) : Route
    /**
     * creditCode defaults to null, so callers may name the enterprise by orgName alone.
     */
    @Serializable data class EnterpriseDetail(val orgName: String, val creditCode: String? = null) : Route
    @Serializable data class Valuation(val pns: String, val isan: Boolean = false) : Route
    @Serializable data class TechInnovation(val orgName: String) : Route
    @Serializable data class Talents(val orgName: String) : Route
    /**
     * Only axis and code are required; title falls back to empty, dbScope to "cn" and legacy to
     * false.
     */
    @Serializable data class NodeDashboard(
        val axis: String, val code: String, val title: String = "",
        val dbScope: String = "cn", val legacy: Boolean = false,
    ) : Route
    @Serializable data class PoolCompare(val preselect: String? = null) : Route
    /** pids 用逗号分隔 */
    @Serializable data class PoolCompareResult(val pids: String) : Route
    @Serializable data class Benchmark(val orgnames: String) : Route
    @Serializable data class PrivilegeCompare(val tier: String? = null) : Route
    @Serializable data class MemberCenter(val tier: String? = null) : Route
    @Serializable data object MemberPrivileges : Route
    /** 协议页，kind 为协议类型 */
    @Serializable data class Agreement(val kind: String) : Route
    /** 搜索：query=初始关键词，patentee=逗号分隔的企业名 */
    @Serializable data class PatentSearch(val query: String? = null, val patentee: String? = null) : Route
    /** kind=报告类型；prefill=可选的预填标记 */
    @Serializable data class ReportLanding(val kind: String, val prefill: String? = null) : Route
    /** PDF 预览：url 为文档地址，title 为顶栏标题 */
    @Serializable data class PdfPreview(val url: String, val title: String) : Route
    /**
     * 消息页。scope 默认 all；entity 非空时只显示该企业实体的消息。
     */
    @Serializable data class Notifications(val scope: String = "all", val entity: String? = null) : Route
}
