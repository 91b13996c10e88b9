package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Route discriminator + per-route body fields.
 *
 * Kotlin data class with all optional fields + a `route` discriminator; each
 * route fills only the fields it uses.
 */
@Serializable
data class NotificationPayload(
    @SerialName("route") val route: String? = null,
    @SerialName("orgname") val orgname: String? = null,
    @SerialName("delta") val delta: Double? = null,
    @SerialName("total") val total: Double? = null,
    @SerialName("target") val target: String? = null,
    @SerialName("entityName") val entityName: String? = null,
    @SerialName("week") val week: String? = null,
    @SerialName("headline") val headline: String? = null,
    @SerialName("lines") val lines: List<NotificationDigestLine>? = null,
    @SerialName("metrics") val metrics: NotificationDigestMetrics? = null,
    @Contextual @SerialName("themeDropReason") val themeDropReason: ThemeDropReason? = null,
    @SerialName("weeklySeries") val weeklySeries: List<WeeklyPoint>? = null,
    @SerialName("theme") val theme: ThemeFocus? = null,
    @SerialName("team") val team: DigestTeam? = null,
    @SerialName("ops") val ops: List<DigestEventCount>? = null,
    @SerialName("legal") val legal: List<DigestEventCount>? = null,
    @SerialName("international") val international: InternationalLayout? = null,
    @Contextual @SerialName("internationalDropReason") val internationalDropReason: InternationalDropReason? = null,
    @SerialName("ruleKey") val ruleKey: String? = null,
    @SerialName("pid") val pid: String? = null,
    @SerialName("appNumber") val appNumber: String? = null,
    @SerialName("patentTitle") val patentTitle: String? = null,
    @SerialName("eventDate") val eventDate: String? = null,
    @SerialName("owner") val owner: String? = null,
    @SerialName("disclaimer") val disclaimer: String? = null,
    @SerialName("estimatedMaturityDate") val estimatedMaturityDate: String? = null,
    @SerialName("citingApplicants") val citingApplicants: List<String>? = null,
    @SerialName("signalNote") val signalNote: String? = null,
    @SerialName("decisionResult") val decisionResult: String? = null,
    @SerialName("petitioners") val petitioners: List<String>? = null,
    @SerialName("venue") val venue: String? = null,
    @SerialName("court") val court: String? = null,
    @SerialName("judgmentResult") val judgmentResult: String? = null,
    @SerialName("assignor") val assignor: String? = null,
    @SerialName("assignee") val assignee: String? = null,
    @SerialName("licensor") val licensor: String? = null,
    @SerialName("licensee") val licensee: String? = null,
    @SerialName("pledgor") val pledgor: String? = null,
    @SerialName("pledgee") val pledgee: String? = null,
    @SerialName("subscriptionId") val subscriptionId: String? = null,
    @SerialName("subjectName") val subjectName: String? = null,
    @SerialName("claimBasis") val claimBasis: String? = null,
    @SerialName("count") val count: Double? = null,
    @SerialName("pids") val pids: List<String>? = null,
    @SerialName("period") val period: String? = null,
    @SerialName("totalNewCitations") val totalNewCitations: Double? = null,
    @SerialName("citedPatentCount") val citedPatentCount: Double? = null,
    @SerialName("topPids") val topPids: List<String>? = null,
)
