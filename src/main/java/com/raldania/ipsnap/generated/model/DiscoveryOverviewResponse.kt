/*
 * Serializable data for a discovery overview: a yearly series, several row blocks, axis tops,
 * verdicts and metadata.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Only greenShare has a default, so under default Json settings it alone may be absent from input;
 * the other nullable fields still need their keys.
 */
@Serializable
data class DiscoveryOverviewResponse(
    val view: String,
    val stockYear: List<DiscoverySeriesPoint>,
    val hotThemes: List<DiscoveryBlockRow>,
    val subjectMix: List<DiscoveryBlockRow>,
    val provinceRank: List<DiscoveryBlockRow>,
    val necDist: List<DiscoveryBlockRow>,
    val litigation: List<DiscoveryBlockRow>,
    val axisTop: List<DiscoveryAxisTop>,
    val strnewSegments: List<DiscoveryBlockRow>?,
    val axisSeriesWindow: String?,
    val verdicts: DiscoveryOverviewVerdicts,
    val meta: DiscoveryMeta,
    val greenShare: DiscoveryGreenShare? = null,
)
