package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 意见反馈提交体，附带客户端平台与版本信息。
 */
@Serializable
data class FeedbackCreate(
    val title: String,
    val content: String,
    val platform: String,
    val appVersion: String,
    val buildNumber: String,
    val osVersion: String,
)
