package com.raldania.ipsnap.feature.chat

/** A single turn in the AI-Chat conversation. */
data class ChatMessage(
    val id: String,
    val content: String,
    /** Accumulated reasoning text for this message. */
    val thought: String = "",
    val isUser: Boolean,
    val timestamp: Long = System.currentTimeMillis(),
    val isStreaming: Boolean = false,
    /** Backend reported an error for this assistant message. */
    val errored: Boolean = false,
    /** This message's send failed before it reached the server. */
    val sendFailed: Boolean = false,
)
