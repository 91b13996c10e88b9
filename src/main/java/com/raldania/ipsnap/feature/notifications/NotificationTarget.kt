/*
 * A closed set of destinations that a tapped notification maps to: five fixed screens plus an
 * enterprise detail that carries the organization name. Callers navigate by matching on it.
 */
package com.raldania.ipsnap.feature.notifications

/**
 * 通知行点击后的结构化落点：由 (route, orgname) 映射得到，
 * 调用方按它跳转到目标页面。
 */
sealed interface NotificationTarget {
    data object MyPatents : NotificationTarget                    // 资产池
    data object MemberCenter : NotificationTarget                 // 会员中心
    data object OrderCenter : NotificationTarget                  // 订单中心
    data object MyReports : NotificationTarget                    // 我的报告
    data object IntelStream : NotificationTarget                  // 情报流

    /** 企业详情落点。 */
    data class Enterprise(val orgName: String) : NotificationTarget
}
