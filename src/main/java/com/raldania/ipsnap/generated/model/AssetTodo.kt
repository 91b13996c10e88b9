package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Asset-centered todo item.
 */
@Serializable
public data class AssetTodo(
    val id: String,
    @Contextual
    val level: TodoLevel,
    val title: String,
    val detail: String,
    val daysLeft: Int?,
    val dueDate: String?,
    val occurredAt: String?,
    val isEstimate: Boolean,
    val basis: String,
    val pid: String?,
    val patentAn: String?,
    val patentTitle: String?,
    val route: String,
    val amountYuan: Double?,
)
