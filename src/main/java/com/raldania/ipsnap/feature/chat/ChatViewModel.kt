/*
 * Drives the AI chat screen through one State flow that the UI observes: stored messages are
 * loaded on creation and written back through persist() after sending, completing, stopping or
 * failing. send() checks login, entitlement and local quota first, then appends a user message and
 * an empty streaming AI placeholder. startStream() collects the API flow and keeps rewriting that
 * placeholder with the text gathered so far. A stream ends in complete() on success, in
 * onStreamError() on failure, or in finalizeStreaming() when stop() cancels it. The streaming flag
 * makes send, retry and resend return early while a reply is in progress.
 */
package com.raldania.ipsnap.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.MemberGateKind

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

/**
 * AI 对话 ViewModel：
 *   - 新消息追加到列表末
 *   - 上拉加载更早历史（visibleCount 分页 20 条/页）
 *   - 持久化历史消息
 *   - 停止/重试/重发语义
 *   - 配额 3 码流程：未登录 / 未订阅 / 额度耗尽
 *   - 本地扣减乐观消费 + sendFailed 标记
 */
class ChatViewModel @Inject constructor(
    private val api: ChatApi,
    private val history: ChatHistoryStore,
    private val session: Session,
) : ViewModel() {

    /**
     * Immutable snapshot; every change goes through _state.update with copy, so the UI always sees
     * a whole state.
     */
    data class State(
        /** 全量消息列表（oldest-first，末尾最新） */
        val messages: List<ChatMessage> = emptyList(),
        /** 分页锚点：底部显示多少条 */
        val visibleCount: Int = 20,
        val streaming: Boolean = false,
        val gate: MemberGateKind? = null,
        val needLogin: Boolean = false,
        val gateMax: Int? = null,
        /** 输入草稿：登录跳转返回时恢复 */
        val draft: String = "",
        val loaded: Boolean = false,
        val lastError: String? = null,
    ) {
        /** 底部显示的消息切片（oldest-first） */
        val visible: List<ChatMessage>
            get() = if (messages.size <= visibleCount) messages
                    else messages.takeLast(visibleCount)
        /**
         * Example: 45 messages and visibleCount 20 gives true, and visible holds the newest 20.
         */
        val hasMoreHistory: Boolean get() = messages.size > visibleCount
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Fixed conversation key, passed to both api.send and api.clear.
     */
    private val sessionId = "default"
    /**
     * The running stream; stop() and clear() cancel it.
     */
    private var streamJob: Job? = null

    /**
     * Loads history synchronously in the constructor, so loaded is already true when the first
     * state is collected.
     */
    init {
        // 从持久化恢复历史
        _state.update { s ->
            s.copy(
                messages = history.load(),
                loaded = true,
            )
        }
    }

    fun setDraft(t: String) = _state.update { it.copy(draft = t) }

    /** 上拉加载更早 20 条 */
    fun loadMoreHistory() {
        // Grows the window by 20 but caps it at the list size: with 45 messages it goes 20, then
        // 40, then 45, and after that hasMoreHistory is false and calls change nothing.
        _state.update { s ->
            if (!s.hasMoreHistory) s
            else s.copy(
                visibleCount = minOf(s.messages.size, s.visibleCount + 20),
            )
        }
    }

    private fun persist() {
        history.save(_state.value.messages)
    }

    // MARK: - 发送

    fun send(text: String) {
        val content = text.trim()
        // Trimmed input is what gets stored and sent. A second send during streaming is dropped.
        if (content.isEmpty() || _state.value.streaming) return

        // 三码：未登录
        if (!session.isLoggedIn) {
            // The trimmed text is kept as the draft, so the input can be restored after the login
            // redirect.
            _state.update { it.copy(needLogin = true, draft = content) }
            return
        }

        if (!session.can("ai:chat")) {
            _state.update { it.copy(gate = MemberGateKind.NOT_ENTITLED, gateMax = null, draft = content) }
            return
        }

        // 本地配额预判
        val quota = session.rate("ai:chat")
        // With no rate entry, no local quota check is made and the request goes ahead. The
        // session's live remaining count takes priority over the value in the rate entry.
        if (quota != null) {
            val remaining = session.remaining("ai:chat") ?: quota.remaining
            if (remaining <= 0) {
                _state.update {
                    it.copy(
                        gate = MemberGateKind.SLOTS_FULL,
                        gateMax = quota.max,
                        draft = content,
                    )
                }
                return
            }
        }

        val userId = UUID.randomUUID().toString()
        val aiId = UUID.randomUUID().toString()

        // User message and placeholder are added in one update, so the placeholder always directly
        // follows its prompt.
        _state.update { s ->
            s.copy(
                messages = s.messages
                    + ChatMessage(id = userId, content = content, isUser = true)
                    + ChatMessage(id = aiId, content = "", isUser = false, isStreaming = true),
                streaming = true,
                gate = null,
                draft = "",
            )
        }
        persist()

        // Quota is deducted locally right after the stream is launched. onStreamError later
        // removes the messages, but it does not give this quota back.
        startStream(aiId, content)
        // 本地乐观消费
        session.consumeLocal("ai:chat")
    }

    fun retry(messageId: String) {
        if (_state.value.streaming) return
        val current = _state.value.messages
        val idx = current.indexOfFirst { it.id == messageId }
        // Only AI messages can be retried. The prompt used is the nearest user message before it.
        if (idx < 0 || current[idx].isUser) return
        // 该消息之前的最后一条 user 消息
        val lastUser = current.take(idx).lastOrNull { it.isUser } ?: return
        val content = lastUser.content

        val newAiId = UUID.randomUUID().toString()
        // Replaces the message in place: with [u0, a1, u2, a3] and a1 retried, idx is 1, prefix is
        // [u0, u2, a3], and the result is [u0, new, u2, a3].
        _state.update { s ->
            val prefix = s.messages.filterIndexed { i, _ -> i != idx }
            s.copy(
                messages = prefix.take(idx) + ChatMessage(id = newAiId, content = "", isUser = false, isStreaming = true) + prefix.drop(idx),
                streaming = true,
            )
        }
        startStream(newAiId, content)
    }

    fun resend(messageId: String) {
        if (_state.value.streaming) return
        val current = _state.value.messages
        val msg = current.firstOrNull { it.id == messageId } ?: return
        // Only user messages that onStreamError marked sendFailed qualify.
        if (!msg.isUser || !msg.sendFailed) return
        // The failed message is removed before send() appends it again, so the prompt moves to the
        // end of the list and goes through all gate checks once more.
        _state.update { s -> s.copy(messages = s.messages.filter { it.id != messageId }) }
        persist()
        send(msg.content)
    }

    fun stop() {
        streamJob?.cancel()
        streamJob = null
        // Keeps any partial text already shown. A placeholder that has no content yet is removed.
        finalizeStreaming()
    }

    fun dismissGate() = _state.update { it.copy(gate = null, gateMax = null) }
    fun dismissLogin() = _state.update { it.copy(needLogin = false) }

    fun clear() {
        streamJob?.cancel()
        streamJob = null
        // visibleCount goes back to its default as well, so paging starts over.
        _state.update { it.copy(messages = emptyList(), visibleCount = 20, streaming = false) }
        history.clear()
        // Server-side clearing is fire-and-forget; any failure is swallowed by runCatching, and
        // the local list stays empty either way.
        viewModelScope.launch {
            runCatching { api.clear(sessionId) }
        }
    }

    // MARK: - 流式

    private fun startStream(aiId: String, content: String) {
        val contentBuf = StringBuilder()
        val thoughtBuf = StringBuilder()
        // Records whether the previous event was a tool event, which decides whether a reasoning
        // chunk gets a blank-line separator.
        var lastWasTool = false
        // Starts at 0, so the first event always flushes at once.
        var lastFlush = 0L
        var failed = false

        streamJob = viewModelScope.launch {
            api.send(content, sessionId)
                .catch { e ->
                    failed = true
                    onStreamError(aiId, e, contentBuf.toString(), thoughtBuf.toString())
                }
                .collect { ev ->
                    when (ev) {
                        is ChatSSEEvent.Reasoning -> {
                            // Reasoning chunks that follow each other are joined directly. A blank
                            // line is added only after a tool line, e.g. "A", a tool start, then
                            // "B" gives A, blank line, tool line, blank line, B.
                            if (thoughtBuf.isNotEmpty() && lastWasTool) thoughtBuf.append("\n\n")
                            thoughtBuf.append(ev.text)
                            lastWasTool = false
                        }
                        is ChatSSEEvent.Content -> {
                            contentBuf.append(ev.text)
                        }
                        is ChatSSEEvent.ToolStart -> {
                            // Each tool event always starts its own paragraph in the thought text.
                            if (thoughtBuf.isNotEmpty()) thoughtBuf.append("\n\n")
                            thoughtBuf.append("正在调用「${ev.label}」…")
                            lastWasTool = true
                        }
                        is ChatSSEEvent.ToolEnd -> {
                            if (thoughtBuf.isNotEmpty()) thoughtBuf.append("\n\n")
                            val status = if (ev.failed) "」调用失败" else "」已完成"
                            thoughtBuf.append("「${ev.label}$status")
                            lastWasTool = true
                        }
                        is ChatSSEEvent.Error -> Unit
                        // Error and Done events add no text but still go on to the throttle check
                        // below.
                        ChatSSEEvent.Done -> Unit
                    }
                    val now = System.currentTimeMillis()
                    // The UI is updated at most about every 50 ms. Events that arrive sooner are
                    // only buffered, and complete() writes the final full text.
                    if (now - lastFlush > 50) {
                        lastFlush = now
                        applyDelta(aiId, contentBuf.toString(), thoughtBuf.toString())
                    }
                }
            // 正常完成（非取消）
            if (!failed && streamJob?.isCancelled != true) {
                // Reached only when the flow ended without an exception and the job is not
                // cancelled.
                complete(aiId, contentBuf.toString(), thoughtBuf.toString())
            }
        }
    }

    private fun applyDelta(aiId: String, content: String, thought: String) {
        _state.update { s ->
            s.copy(messages = s.messages.map {
                // Sets the whole accumulated text each time rather than appending, so a skipped
                // flush loses nothing.
                if (it.id == aiId) it.copy(content = content, thought = thought) else it
            })
        }
    }

    private fun complete(aiId: String, content: String, thought: String) {
        _state.update { s ->
            val updated = s.messages.map {
                if (it.id != aiId) return@map it
                // Empty content counts as an error even if thought text arrived. The placeholder
                // gets a retry prompt and becomes retryable.
                if (content.isEmpty()) {
                    it.copy(
                        content = "AI 未返回内容，请重试",
                        thought = thought,
                        isStreaming = false,
                        errored = true,
                    )
                } else {
                    it.copy(content = content, thought = thought, isStreaming = false, errored = false)
                }
            }
            s.copy(messages = updated, streaming = false)
        }
        persist()
    }

    private fun finalizeStreaming() {
        _state.update { s ->
            val lastEmpty = s.messages.lastOrNull { it.isStreaming }
                ?.takeIf { it.content.isEmpty() }
            val trimmed = s.messages.filter { it.id != lastEmpty?.id }
                .map { if (it.isStreaming) it.copy(isStreaming = false) else it }
            s.copy(messages = trimmed, streaming = false)
        }
        persist()
    }

    private fun onStreamError(aiId: String, e: Throwable, content: String, thought: String) {
        // 三码：未订阅 / 额度耗尽
        if (e is ApiError && (e.isNotEntitled || e.isRateLimited)) {
            // Quota or entitlement refusals undo the whole exchange, removing both the placeholder
            // and its prompt.
            _state.update { s ->
                val filtered = s.messages.filter { it.id != aiId }
                // Finds the prompt as the last user message before the placeholder. If the
                // placeholder is already gone, takeWhile covers the whole list.
                val lastUser = s.messages.takeWhile { it.id != aiId }.lastOrNull { it.isUser }
                val prefix = filtered.filter { it.id != lastUser?.id }
                val gate = if (e.isNotEntitled) MemberGateKind.NOT_ENTITLED else MemberGateKind.SLOTS_FULL
                s.copy(
                    messages = prefix,
                    streaming = false,
                    gate = gate,
                    gateMax = e.quotaMax,
                    draft = lastUser?.content ?: s.draft,
                )
            }
            persist()
        } else {
            val message = ErrorText.of(e)
            _state.update { s ->
                if (content.isEmpty() && thought.isEmpty()) {
                    val filtered = s.messages.filter { it.id != aiId }
                    val lastUser = s.messages.takeWhile { it.id != aiId }.lastOrNull { it.isUser }
                    s.copy(
                        messages = filtered.map {
                            if (it.id == lastUser?.id) it.copy(sendFailed = true) else it
                        },
                        streaming = false,
                    )
                } else {
                    // Partial output is kept and marked errored. lastError is set only in this
                    // branch.
                    s.copy(
                        messages = s.messages.map {
                            if (it.id == aiId) it.copy(
                                content = content,
                                thought = thought,
                                isStreaming = false,
                                errored = true,
                            ) else it
                        },
                        streaming = false,
                        lastError = message,
                    )
                }
            }
            persist()
        }
    }
}
