/*
 * Ranking scopes, each carrying a display title.
 */
package com.raldania.ipsnap.feature.discovery

enum class RankingRange(val title: String) {
    GLOBAL("全球范围"), CHINA("中国范围")
}
