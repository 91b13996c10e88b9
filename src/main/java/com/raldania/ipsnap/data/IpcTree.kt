package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.CodeLabel

/**
 * In-memory lookup of the IPC code hierarchy (sections → classes → subclasses).
 */
data class IpcTree(
    val sections: List<CodeLabel> = emptyList(),
    val classes: List<CodeLabel> = emptyList(),
    val subclasses: List<CodeLabel> = emptyList(),
) {
    /** Children of [parent]: "" → sections; 1 char → classes; 3 chars → subclasses. */
    fun children(parent: String): List<CodeLabel> = when (parent.trim().uppercase().length) {
        0 -> sections
        // Prefix match on the normalized parent, so "a" returns classes such as "A01".
        1 -> classes.filter { it.code.startsWith(parent.trim().uppercase()) }
        3 -> subclasses.filter { it.code.startsWith(parent.trim().uppercase()) }
        else -> emptyList()
    }

    /** Label for an exact [code] at its level, or null if unknown. */
    fun label(code: String): String? {
        val c = code.trim().uppercase()
        val pool = when (c.length) {
            1 -> sections
            3 -> classes
            4 -> subclasses
            else -> return null
        }
        // Exact match on the normalized code; with duplicate codes the first entry wins.
        return pool.firstOrNull { it.code == c }?.label
    }
}
