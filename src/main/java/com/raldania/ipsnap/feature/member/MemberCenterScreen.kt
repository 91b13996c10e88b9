package com.raldania.ipsnap.feature.member

/**
 * Entries keyed "vip" and "svip"; only the svip entry sets a highlight.
 */
private val PITCHES = listOf(
    TierPitch(
        code = "vip",
        badge = null,
        features = listOf("专利检索无限制", "深度信息 · 高级筛选", "行业页全球数据解锁"),
    ),
    TierPitch(
        code = "svip",
        badge = "AI 智能体 · 盯防全解锁",
        features = listOf("AI 智能体不限次", "盯防 100 件全解锁", "报告立减 ¥100"),
    ),
)

/**
 * These notices state renewal is manual, never automatic.
 */
private val NOTICES = listOf(
    "完成支付后，可在“订单中心”申请发票",
    "付款：确认购买后，将通过你选择的支付方式（支付宝 / 微信支付）扣款。",
    "生效：支付成功后权益即时生效，有效期自开通之日起计算。",
    "续期：到期不自动续费，需要继续使用请在到期前后重新开通。",
)
