/*
 * Flattens a discovery node response into the fields the node screen reads. The secondary
 * constructor maps each distribution list through slices() and turns the stock-by-year series into
 * period/value pairs. The tech-mix level and the verdicts pass through unchanged.
 */
package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.generated.model.DiscoveryNodeResponse
import com.raldania.ipsnap.generated.model.DiscoveryNodeVerdicts
import com.raldania.ipsnap.generated.model.NodeDistBucket
import com.raldania.ipsnap.generated.model.NodeTechMixLevel

class NodeUi(
    val total: Int,
    val trend: List<Pair<String, Long>>,
    val techMix: List<NodeSlice>,
    val geoMix: List<NodeSlice>,
    val subjectMix: List<NodeSlice>,
    val legalMix: List<NodeSlice>,
    val topApplicants: List<NodeSlice>,
    val strnewMix: List<NodeSlice>,
    val techMixLevel: NodeTechMixLevel?,
    val green: Double?,
    val family: Double?,
    val verdicts: DiscoveryNodeVerdicts?,
) {
    /**
     * Green and family stay null when the response lacks those share objects. Trend values are
     * converted with toLong, which keeps the series in period order.
     */
    constructor(r: DiscoveryNodeResponse) : this(
        total = r.total,
        trend = r.stockYear.map { it.period to it.value.toLong() },
        techMix = r.techMix.slices(),
        geoMix = r.geoMix.slices(),
        subjectMix = r.subjectMix.slices(),
        legalMix = r.legalMix.slices(),
        topApplicants = r.topApplicants.slices(),
        strnewMix = r.strnewMix.slices(),
        techMixLevel = r.techMixLevel,
        green = r.greenShare?.share,
        family = r.familyLayout?.share,
        verdicts = r.verdicts,
    )
}

/**
 * Keeps bucket order and copies pubCount into count; an empty list gives an empty list.
 */
fun List<NodeDistBucket>.slices(): List<NodeSlice> =
    map { NodeSlice(it.label, it.share, it.pubCount) }
