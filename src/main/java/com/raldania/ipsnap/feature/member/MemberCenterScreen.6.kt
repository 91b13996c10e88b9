/*
 * Maps each tier code to fixed pitch text: a per-day price label, a struck-through list price and
 * a badge.
 */
package com.raldania.ipsnap.feature.member

/** Sheet 空间：member / why / review 三层分屏；tier / banner / select 常驻上方。 */
private enum class Sheet { MEMBER, WHY, REVIEW }

/** 价格副文：标签价（¥/天缩写）+ 划线原价。 */
private fun displayPitch(c: TierCode): TierPitch = when (c) {
    TierCode.MONTHLY -> TierPitch("约 ¥0.3 / 天", listPrice = "原价 ¥9 / 月", badge = "入门")
    TierCode.YEARLY -> TierPitch("约 ¥0.2 / 天", listPrice = "原价 ¥99 / 年", badge = "7 折")
    TierCode.ESSENTIAL -> TierPitch("约 ¥0.8 / 天", listPrice = "原价 ¥298 / 年", badge = "5 折")
    TierCode.PRO -> TierPitch("约 ¥1.3 / 天", listPrice = "原价 ¥498 / 年", badge = "5 折")
    // Lifetime has no per-day figure, so its sub text is a privilege slogan instead of a price.
    TierCode.LIFETIME -> TierPitch(
        "至尊主宰 · 享所有特权",
        listPrice = "原价 ¥1498 / 终身",
        badge = "败家值 · 限定",
    )
}

/**
 * Badge is nullable, though every pitch built above sets one.
 */
data class TierPitch(
    val sub: String,
    val listPrice: String,
    val badge: String?,
)
