@file:JvmName("NotificationTargetKt")

package com.raldania.ipsnap.feature.notifications

/**
 * (route, orgname) → NotificationTarget；未识别的 route 或缺少企业名时返回 null。
 */
fun notificationTarget(route: String?, orgname: String?): NotificationTarget? = when (route) {
    "assetPool" -> NotificationTarget.MyPatents
    "techInnovation", "enterpriseDetail" -> orgname?.takeIf { it.isNotBlank() }
        ?.let { NotificationTarget.Enterprise(it) }
    "alertFeed" -> NotificationTarget.IntelStream
    "weeklyDigest" -> NotificationTarget.IntelStream
    "memberCenter" -> NotificationTarget.MemberCenter
    "orderCenter" -> NotificationTarget.OrderCenter
    "myReports" -> NotificationTarget.MyReports
    else -> null
}
