/*
 * Holds a single string id, serialized and deserialized through kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackCreated(val id: String)
