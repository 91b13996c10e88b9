package com.raldania.ipsnap.data

/**
 * A null, empty or whitespace-only target name falls back to this item's own name.
 */
val WatchRosterItem.entityDisplayName: String
    get() {
        // 优先展示实体名称
        val entityName = target.name?.takeIf { it.isNotBlank() }
        if (entityName != null) return entityName
        // 否则展示订阅项自身的名称
        return this.name
    }

/** [entityDisplayName] as a plain call, also usable as `::getEntityDisplayName`. */
@JvmName("entityDisplayNameOf")
fun getEntityDisplayName(item: WatchRosterItem): String = item.entityDisplayName

/** [entityDisplayName] as an extension call. */
@JvmName("entityDisplayNameExt")
fun WatchRosterItem.getEntityDisplayName(): String = entityDisplayName
