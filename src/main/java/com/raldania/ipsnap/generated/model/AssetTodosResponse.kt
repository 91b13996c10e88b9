package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * All four fields are non-null without defaults, so decoding fails if any key is missing.
 */
@Serializable
data class AssetTodosResponse(
    val items: List<com.raldania.ipsnap.generated.model.AssetTodo>,
    val counts: com.raldania.ipsnap.generated.model.AssetTodoCounts,
    val coverage: com.raldania.ipsnap.generated.model.TodoCoverage,
    val meta: com.raldania.ipsnap.generated.model.AssetTodosMeta,
)
