/*
 * Serializable payload that carries an org string, its SharedTechField subclasses, the
 * RivalSuggestion list, the excluded names and a note.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class RivalSuggestResponse(
    val org: String,
    val ipcSubClasses: List<SharedTechField>,
    val rivals: List<RivalSuggestion>,
    val excluded: List<String>,
    val note: String,
)
