package com.raldania.ipsnap.feature.member

/** 会员页各档位的代码 / 角标 / 权益点。 */
internal class TierPitch(val code: String, val badge: String?, val features: List<String>)
