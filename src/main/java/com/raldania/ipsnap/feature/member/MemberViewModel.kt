package com.raldania.ipsnap.feature.member

/**
 * Null or unrecognised error codes fall back to a generic invalid-or-used message.
 */
private fun inviteErrorText(error: String?): String = when (error) {
    "invalid_code" -> "该邀请码无效"
    "limit_exceeded_code" -> "该邀请码使用次数已达上限"
    "not_available_on_ios" -> "该优惠码暂不支持 iOS，请使用其它优惠码"
    else -> "该邀请码无效或已被使用"
}
