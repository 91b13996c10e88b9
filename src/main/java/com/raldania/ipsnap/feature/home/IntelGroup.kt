package com.raldania.ipsnap.feature.home

import com.raldania.ipsnap.generated.model.Notification

/**
 * Same-company/same-event rows collapsed to one entry.
 * The lead is the newest member; the count badges how many collapsed.
 */
data class IntelGroup(
    val lead: Notification,
    val count: Int,
    val memberIds: List<String>,
    val anyUnread: Boolean,
) { val id: String get() = lead.id }
