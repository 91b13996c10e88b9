/*
 * Lists five scales, each carrying the string that toString returns; the companion turns constants
 * into that string and back.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
enum class BenchmarkScale(val value: String) {

    score_0_100("score_0_100"),
    ratio_0_1("ratio_0_1"),
    rank("rank"),
    count("count"),
    currency_cny("currency_cny");

    override fun toString(): String = value

    companion object {
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is BenchmarkScale) "$data" else null

        /**
         * Matches the input itself or its lowercased text against each constant, so "RANK" yields
         * rank; null or unmatched input yields null.
         */
        fun decode(data: kotlin.Any?): BenchmarkScale? = data?.let {
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
