/*
 * Carries one node's summary as a kotlinx.serialization data class: axis, code, title, total,
 * yearly stock points, several bucket lists, themes, verdicts and metadata.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiscoveryNodeResponse(
    val axis: Axis,
    val code: String,
    val title: String,
    val total: Int,
    val stockYear: List<DiscoverySeriesPoint>,
    val techMix: List<NodeDistBucket>,
    @Contextual val techMixLevel: NodeTechMixLevel,
    val geoMix: List<NodeDistBucket>,
    val subjectMix: List<NodeDistBucket>,
    val legalMix: List<NodeDistBucket>,
    val topApplicants: List<NodeDistBucket>,
    val strnewMix: List<NodeDistBucket>,
    val themes: List<NodeTheme>,
    @Contextual val themeView: NodeThemeView,
    val verdicts: DiscoveryNodeVerdicts,
    val meta: DiscoveryMeta,
    val greenShare: NodeGreenShare? = null,
    val familyLayout: NodeFamilyLayout? = null
) {
    @Serializable
    enum class Axis(val value: String) {
        @SerialName(value = "tech")
        tech("tech"),

        @SerialName(value = "cpc")
        cpc("cpc"),

        @SerialName(value = "strnew")
        strnew("strnew"),

        @SerialName(value = "nec")
        nec("nec"),

        @SerialName(value = "geo")
        geo("geo"),

        @SerialName(value = "domain")
        domain("domain")
    }
}
