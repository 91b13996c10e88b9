/*
 * Closed set of chat stream events, so a when over them needs no else branch.
 */
package com.raldania.ipsnap.feature.chat

/** A normalized event parsed from the chat stream. */
internal sealed interface ChatSSEEvent {
    data class ToolStart(val label: String) : ChatSSEEvent
    /**
     * The parser sets failed only when status is "error".
     */
    data class ToolEnd(val label: String, val failed: Boolean) : ChatSSEEvent
    data class Reasoning(val text: String) : ChatSSEEvent
    data class Content(val text: String) : ChatSSEEvent
    data object Done : ChatSSEEvent
    data class Error(val message: String) : ChatSSEEvent
}
