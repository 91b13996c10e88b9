package com.raldania.ipsnap.feature.home

import com.raldania.ipsnap.core.IntelVerbCatalog
import com.raldania.ipsnap.generated.model.Notification
import java.time.Instant
import java.time.OffsetDateTime

/**
 * Intel Feed projection, kept as a pure function so it is independent of any UI.
 */

/**
 * Project the notification list into newest-first [IntelGroup]s. System and
 * digest verbs are dropped. Pure — the view only renders it.
 */
fun projectIntelFeed(items: List<Notification>): List<IntelGroup> = aggregateIntel(
    items
        .filter { it.type !in IntelVerbCatalog.systemVerbs && it.type !in IntelVerbCatalog.digestVerbs }
        .sortedByDescending { createdAtOf(it) },
)

/**
 * Rows with the same `entityName|body` collapse into one entry with a count.
 * The lead is the newest member; groups keep the order of their first member.
 */
private fun aggregateIntel(rows: List<Notification>): List<IntelGroup> = rows
    .groupBy { "${it.entityName.orEmpty()}|${it.body}" }
    .values
    .map { members ->
        IntelGroup(
            lead = members.first(),
            count = members.size,
            memberIds = members.map { it.id },
            anyUnread = members.any { !it.read },
        )
    }

/** Parsed creation time; an unparsable timestamp counts as now. */
fun createdAtOf(n: Notification): Instant =
    runCatching { OffsetDateTime.parse(n.createdAt).toInstant() }.getOrNull() ?: Instant.now()
