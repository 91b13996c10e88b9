/*
 * Formats counts and ratios as Chinese-style display strings. Every format call uses Locale.US, so
 * separators and decimal points do not change with the device locale, and the Int overloads widen
 * to Long and delegate.
 */
package com.raldania.ipsnap.core

import java.util.Locale
import kotlin.math.abs

/** 中文数字格式：千分位原数、万 / 亿缩写、比例 → 百分比。 */
object CnNumber {
    /** 千分位原数：12345 → "12,345"。 */
    fun exact(n: Long): String = String.format(Locale.US, "%,d", n)
    fun exact(n: Int): String = exact(n.toLong())

    /** 一万起显 "x.x 万"，一亿起显 "x.x 亿"，未到万显原数：15000 → "1.5 万"。 */
    fun compact(n: Long): String = when {
        // Checked before the 万 branch, because any value of 100,000,000 or more also passes the 万
        // test: 250,000,000 gives "2.5 亿".
        abs(n) >= 100_000_000 -> String.format(Locale.US, "%.1f 亿", n / 1e8)
        // Rounds to one decimal, so 99,999 gives "10.0 万" rather than switching units; negatives
        // keep their sign, so -15,000 gives "-1.5 万".
        abs(n) >= 10_000 -> String.format(Locale.US, "%.1f 万", n / 1e4)
        else -> n.toString()
    }
    fun compact(n: Int): String = compact(n.toLong())

    /** 变化率，一位小数；[signed] 时正数带 "+"：0.123 → "+12.3%"，-0.04 → "-4.0%"。 */
    fun percent(ratio: Double, signed: Boolean = true): String =
        String.format(Locale.US, if (signed) "%+.1f%%" else "%.1f%%", ratio * 100)

    /** 占比，小值多留位数以免读成 0：0.42 → "42%"，0.034 → "3.4%"，0.0012 → "0.12%"。 */
    fun percentSmart(share: Double): String {
        val p = share * 100
        // Zero prints as "0%" rather than "0.00%". The branch is chosen from the absolute value,
        // so -0.5 gives p = -50 and "-50%".
        val digits = when {
            p == 0.0 || abs(p) >= 10 -> 0
            abs(p) >= 1 -> 1
            else -> 2
        }
        return String.format(Locale.US, "%.${digits}f%%", p)
    }

    /** 一位小数、去掉末尾 ".0"：0.125 → "12.5%"，0.12 → "12%"。 */
    fun percentCompact(ratio: Double): String =
        String.format(Locale.US, "%.1f", ratio * 100).removeSuffix(".0") + "%"
}
