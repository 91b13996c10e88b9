/*
 * Describes one discovery ranking response decoded from JSON with kotlinx.serialization: the
 * board, a scope string, ranked entries, a total and metadata.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All properties lack defaults and are non-null, so a missing or null key fails decoding.
 */
@Serializable
public data class DiscoveryRankingsResponse(
    public val board: Board,
    public val scope: String,
    public val items: List<RankingEntry>,
    public val total: Int,
    public val meta: DiscoveryMeta,
) {
    /**
     * Each value matches its SerialName, so value yields the wire string; unknown board strings
     * fail decoding.
     */
    @Serializable
    public enum class Board(
        public val value: String,
    ) {
        @SerialName(value = "high_impact")
        high_impact("high_impact"),
        @SerialName(value = "global_layout")
        global_layout("global_layout"),
        @SerialName(value = "tech_field")
        tech_field("tech_field"),
        @SerialName(value = "country_layout")
        country_layout("country_layout"),
        @SerialName(value = "strnew_track")
        strnew_track("strnew_track"),
        @SerialName(value = "agency")
        agency("agency"),
        @SerialName(value = "high_value")
        high_value("high_value"),
        @SerialName(value = "acquirer")
        acquirer("acquirer"),
        @SerialName(value = "sep_holder")
        sep_holder("sep_holder"),
    }
}
