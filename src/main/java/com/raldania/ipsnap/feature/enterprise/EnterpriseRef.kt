package com.raldania.ipsnap.feature.enterprise

import java.util.Locale

/**
 * Identity of an enterprise: its name plus an optional unified credit code.
 */
data class EnterpriseRef(
    val name: String,
    val creditCode: String? = null,
) {
    /** Grouping key: the credit code when present, otherwise the normalized name. */
    val key: String get() = creditCode?.let { "code:$it" } ?: nameKey

    /** Key built from the normalized name alone. */
    val nameKey: String get() = "name:${normalized(name)}"

    /**
     * Checks only the name, so a ref holding a credit code can still be empty.
     */
    val isEmpty: Boolean get() = name.isEmpty()

    companion object {
        // A blank credit code becomes null, so key falls back to the name.
        fun of(name: String, creditCode: String?): EnterpriseRef =
            EnterpriseRef(
                name = name.trim(),
                creditCode = creditCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() },
            )

        fun normalized(raw: String): String =
            raw.trim()
                .replace(" ", "")
                .replace("　", "")
                .lowercase()
    }
}
