/*
 * Renders the chat screen from ChatViewModel state: a clear button when messages exist, either
 * sample questions or a lazy list of message bubbles, and a composer bar held above the keyboard.
 * User actions flow one way, from bubbles, composer and dialogs into view-model calls (send, stop,
 * retry, resend, clear, dismiss), while the collected state decides what is drawn. ChatScreen owns
 * the scrolling: it tracks the tail message's id and text length to decide when to follow new
 * output, and forwards first-visible-index changes to a history collector. The member-gate, clear
 * and login dialogs sit outside the main column and appear only while their flags are set.
 */
package com.raldania.ipsnap.feature.chat

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.dsFocusRing

/**
 * 智能问答：流式回答、思路块（可折叠，含动画）、停止、未送达 + 重发、
 * 越权提示、清空确认、首屏示例问题。
 *
 * 消息按 id 做 key（不按位置）。滚底用 [StickyBottomSlack] 容差：
 * 离底 ≤ 64dp 视为"在底部"继续跟随，否则静默停住、不强制滚回底部。
 */
// 离底部 ≤ 64dp 仍算"贴底"。
private val StickyBottomSlack = 64.dp

/**
 * Session is read only for its tier, which goes to the gate dialog; onMemberCenter and onLogin run
 * only after the matching dialog has been dismissed through the view model.
 */
@Composable
fun ChatScreen(
    session: Session,
    onMemberCenter: () -> Unit,
    onLogin: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ChatViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // Every read of ui below sees the latest collected snapshot; collection follows the lifecycle,
    // so updates are not gathered while the screen is below the started state.
    val ui by viewModel.state.collectAsStateWithLifecycle()
    // One state object is shared by the LazyColumn, the sticky-bottom check and both effects; it
    // drives a list only while ui.messages is non-empty.
    val listState = rememberLazyListState()
    // Set from the composer's focus callback; EmptyChat hides the sample questions while this is
    // true.
    var inputFocused by remember { mutableStateOf(false) }

    // 是否贴底：派生自滚动位置，读取时才计算（不会每帧重组）。
    val density = LocalDensity.current
    // Keyed on density so the slack is converted to pixels again if density changes;
    // derivedStateOf means readers are only invalidated when the true/false result flips, not on
    // every scroll pixel.
    val atBottom by remember(density) {
        derivedStateOf {
            val info = listState.layoutInfo
            // No visible items, such as an empty or not yet measured list, counts as being at the
            // bottom.
            val last = info.visibleItemsInfo.lastOrNull() ?: return@derivedStateOf true
            val slackPx = with(density) { StickyBottomSlack.roundToPx() }
            // 最后可见项即列表末项，且其底边离视口底 ≤ slack → 视为贴底。
            val lastIsLast = last.index >= info.totalItemsCount - 1
            // Example at 2.625x density: slack is 168px; a last item at offset 1800 with size 400
            // in a viewport ending at 2100 overshoots by 100px, and 100 ≤ 168, so the list still
            // counts as at the bottom.
            lastIsLast && (last.offset + last.size - info.viewportEndOffset) <= slackPx
        }
    }

    // Sum of the tail's content and thought lengths, such as 120 + 40 = 160; it grows with each
    // streamed chunk, so as an effect key it reruns the scroll check per chunk; 0 when nothing is
    // visible.
    val lastMessageTick = ui.visible.lastOrNull()?.let { it.content.length + it.thought.length } ?: 0
    // 尾气泡身份没变 = 流式增长（同一条助手消息原地变长）；身份变了 = 真追加
    // （用户发言 / 新一问开始）。真追加必跟底，流式增长只在贴底时跟随。
    val tailId = ui.visible.lastOrNull()?.id
    // Starts as null, so the first run after messages appear counts as a real append and scrolls
    // to the end.
    var prevTailId by remember { mutableStateOf<String?>(null) }
    // The effect restarts whenever the tail id or tick changes, which cancels any scroll animation
    // still running from the previous run.
    LaunchedEffect(tailId, lastMessageTick) {
        if (ui.visible.isEmpty()) return@LaunchedEffect
        val growsInPlace = tailId == prevTailId
        prevTailId = tailId
        // New tail: always scroll. Same tail and at bottom: follow the growth. Same tail but
        // scrolled up by more than the slack: do nothing, leaving the reader where they are.
        if (!growsInPlace || atBottom) {
            // animateScrollToItem aligns the new tail's top with the viewport start, so it is laid
            // out before the end alignment below; for in-place growth this step is skipped and
            // only the end is chased.
            if (!growsInPlace) listState.animateScrollToItem(ui.visible.lastIndex)
            // Bring the tail's end, not its top, to the viewport end.
            val info = listState.layoutInfo
            val tail = info.visibleItemsInfo.lastOrNull()
            if (tail != null) {
                // Example: tail at offset 1500, size 900, 48px after-content padding, viewport end
                // 2100 gives 1500 + 900 + 48 − 2100 = 348px to scroll; a negative result becomes
                // 0, so this never scrolls upward when the tail already fits.
                listState.animateScrollBy(
                    (tail.offset + tail.size + info.afterContentPadding - info.viewportEndOffset).coerceAtLeast(0).toFloat()
                )
            }
        }
    }
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the first visible index actually changes, not once per
        // scrolled pixel; the effect is keyed on listState, so one collector runs for the life of
        // this composition.
        snapshotFlow { listState.firstVisibleItemIndex }.collect(LoadMoreHistoryCollector(viewModel))
    }

    // 仅在有记录时显示清空按钮。
    var showClear by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bg)
            .statusBarsPadding(),
    ) {
        // The clear button row exists only while there are messages; tapping it only opens the
        // confirmation dialog.
        if (ui.messages.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DsSpace.snug),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                IconButton(onClick = { showClear = true }) {
                    Icon(
                        painterResource(R.drawable.ic_undo),
                        contentDescription = "清空对话",
                        tint = colors.ink3,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
        }

        // weight(1f) gives this area all the height left between the optional clear row and the
        // composer.
        Box(modifier = Modifier.weight(1f)) {
            if (ui.messages.isEmpty()) {
                // A picked sample is sent directly through viewModel.send and does not pass
                // through the draft.
                EmptyChat(inputFocused = inputFocused, onPick = { viewModel.send(it) })
            } else {
                LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(DsSpace.margin),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // 稳定 id 作 key（不走位置默认 key）：流式按 id 复用尾行 + 滚底不错位。
                    items(ui.visible, key = { it.id }) { m ->
                        MessageRow(m, onRetry = { viewModel.retry(m.id) }, onResend = { viewModel.resend(m.id) })
                    }
                }
            }
        }

        // onSend reads ui.draft when it is invoked, so it always sends the latest collected draft.
        Composer(
            text = ui.draft,
            streaming = ui.streaming,
            onTextChange = viewModel::setDraft,
            onFocusChange = { inputFocused = it },
            onSend = { viewModel.send(ui.draft) },
            onStop = viewModel::stop,
        )
    }

    // 越权提示
    ui.gate?.let { c ->
        MemberGateDialog(
            kind = c,
            feature = "AI 对话",
            max = ui.gateMax,
            tier = session.tier,
            onUpgrade = {
                viewModel.dismissGate()
                onMemberCenter()
            },
            onDismiss = viewModel::dismissGate,
        )
    }

    // 清空确认
    if (showClear) {
        // Confirming closes the dialog first and then calls clear; tapping outside or cancelling
        // only closes it.
        AlertDialog(
            onDismissRequest = { showClear = false },
            title = { Text("清空全部对话？") },
            text = { Text("此操作无法撤销。") },
            confirmButton = {
                TextButton(onClick = {
                    showClear = false
                    viewModel.clear()
                }) { Text("清空全部对话", color = colors.coral) }
            },
            dismissButton = {
                TextButton(onClick = { showClear = false }) { Text("取消") }
            },
        )
    }

    // Shown whenever the state asks for login; confirming dismisses the flag before navigating, so
    // the dialog does not reappear on return.
    if (ui.needLogin) {
        AlertDialog(
            onDismissRequest = viewModel::dismissLogin,
            title = { Text("登录后使用智能助手") },
            text = { Text("输入问题需要一次性登录，登录即完成临时会员注册，免费体验 AI 对话。") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.dismissLogin()
                    onLogin()
                }) { Text("登录后使用") }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissLogin) { Text("取消") }
            },
        )
    }
}

// ── 气泡布局（用户右对齐、300dp 上限 / 助手 Markdown + 声明）────

@Composable
internal fun MessageRow(m: ChatMessage, onRetry: () -> Unit, onResend: () -> Unit) {
    val colors = DsTheme.colors
    // User messages are right-aligned; assistant messages take the full width and may carry a
    // thought block, Markdown body, disclaimer and retry control.
    if (m.isUser) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            Column(horizontalAlignment = Alignment.End) {
                // widthIn comes before clip and background, so the bubble itself, not only its
                // text, stops at 300dp and long text wraps inside it.
                Text(
                    m.content,
                    color = colors.onPh,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .widthIn(max = 300.dp)
                        .clip(RoundedCornerShape(DsRadius.field))
                        .background(colors.ph)
                        .padding(horizontal = DsSpace.block, vertical = DsSpace.snug),
                )
                // The failed-send control calls onResend; clickable sits before heightIn and
                // padding, so the whole 44dp-tall pill is the touch target.
                if (m.sendFailed) {
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .clickable(onClick = onResend)
                            .heightIn(min = 44.dp)
                            .padding(horizontal = DsSpace.snug),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
                    ) {
                        Text("未送达", color = colors.coral, style = MaterialTheme.typography.labelSmall)
                        Text("· 重发", color = colors.ph, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    } else {
        // Checked in order: thought block, body, disclaimer, retry; a message can show several at
        // once, such as an errored reply that still has partial content.
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
            // 思路块：流式无正文前先显示；已有思路内容时也显示。
            if ((m.isStreaming && m.content.isEmpty()) || m.thought.isNotEmpty()) {
                // The streaming flag passed here is true only until the first body text arrives,
                // so the block switches from spinner to collapsed as soon as content starts, even
                // while the reply is still streaming.
                ThoughtBlock(thought = m.thought, streaming = m.isStreaming && m.content.isEmpty())
            }
            if (m.content.isNotEmpty()) {
                // 正文按 Markdown 渲染，可选中复制。
                SelectionContainer { MarkdownText(m.content) }
            }
            // The disclaimer needs all three: streaming finished, non-empty body and no error; an
            // errored reply shows the retry control instead.
            if (!m.isStreaming && m.content.isNotEmpty() && !m.errored) {
                Text("声明：内容由 AI 生成", color = colors.ink3, style = MaterialTheme.typography.labelSmall)
            }
            // Retry and resend both go by message id.
            if (m.errored) {
                // Same pill pattern as resend: full-row click target at least 44dp tall, calling
                // onRetry for this message's id.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .clickable(onClick = onRetry)
                        .heightIn(min = 44.dp)
                        .padding(horizontal = DsSpace.snug),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
                ) {
                    Icon(
                        painterResource(R.drawable.ic_undo),
                        contentDescription = null,
                        tint = colors.ph,
                        modifier = Modifier.size(16.dp),
                    )
                    Text("重试", color = colors.ph, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/** 思路块：点击展开/收起思路正文；展开带动画。 */
@Composable
private fun ThoughtBlock(thought: String, streaming: Boolean) {
    val c = DsTheme.colors
    // 流式中默认展开（让用户看到思路在生成）；结束后回到收起态。
    var expanded by remember(streaming) { mutableStateOf(streaming) }
    // expanded is remembered with streaming as its key, so it resets whenever that flag flips:
    // true while thinking, false once streaming ends, dropping any manual toggle made before.
    // animateContentSize is last in the chain, so the size change of the padded content animates
    // when the thought text is shown or hidden.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(c.neutralFill)
            .clickable { expanded = !expanded }
            .padding(DsSpace.block)
            .animateContentSize(),
        verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
            if (streaming) {
                CircularProgressIndicator(
                    modifier = Modifier.size(12.dp),
                    strokeWidth = 1.5.dp,
                    color = c.ink3,
                )
            }
            // Streaming wins over expanded, so while thinking the label stays the same even if the
            // user toggles the block open or closed.
            Text(
                when {
                    streaming -> "正在思考…"
                    expanded -> "收起思路"
                    else -> "查看思路"
                },
                color = c.ink3,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Tapping toggles expanded even when the thought is empty; only the label changes then,
        // since there is no text to show.
        if (expanded && thought.isNotEmpty()) {
            Text(thought, color = c.ink2, style = MaterialTheme.typography.bodySmall)
        }
    }
}

// ── Composer ──────────────────────────────────────────────────────────────

@Composable
private fun Composer(
    text: String,
    streaming: Boolean,
    onTextChange: (String) -> Unit,
    onFocusChange: (Boolean) -> Unit,
    onSend: () -> Unit,
    onStop: () -> Unit,
) {
    val c = DsTheme.colors
    val focus = LocalFocusManager.current
    // union takes the larger inset on each side, so the bar sits above the keyboard when it is
    // open and above the navigation bar otherwise, without adding both.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(c.sur)
            .windowInsetsPadding(WindowInsets.ime.union(WindowInsets.navigationBars))
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The same interaction source goes to the text field and its decoration box, so the
        // decoration sees the field's real focus and press state.
        val interaction = remember { MutableInteractionSource() }
        BasicTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier
                .weight(1f)
                .dsFocusRing()
                .onFocusChanged { onFocusChange(it.isFocused) },
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = c.ink),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = {
                if (!streaming) {
                    // Focus is cleared before sending, which also fires onFocusChange(false); the
                    // keyboard send action is ignored while streaming, leaving only the stop
                    // button active then.
                    focus.clearFocus()
                    onSend()
                }
            }),
            maxLines = 4,
            interactionSource = interaction,
            cursorBrush = SolidColor(c.ph),
            decorationBox = { inner ->
                TextFieldDefaults.DecorationBox(
                    value = text,
                    innerTextField = inner,
                    enabled = true,
                    singleLine = false,
                    visualTransformation = androidx.compose.ui.text.input.VisualTransformation.None,
                    interactionSource = interaction,
                    placeholder = { Text("描述您的问题", color = c.ink3) },
                    shape = RoundedCornerShape(DsRadius.field),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = c.sur2,
                        unfocusedContainerColor = c.sur2,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                    contentPadding = PaddingValues(horizontal = DsSpace.block, vertical = DsSpace.block),
                )
            },
        )
        // 流式中按钮为停止，否则为发送；未在流式且文本为空时置灰。
        FilledIconButton(
            onClick = { if (streaming) onStop() else onSend() },
            enabled = streaming || text.isNotBlank(),
            modifier = Modifier.size(DsSize.searchField),
            colors = IconButtonDefaults.filledIconButtonColors(
                containerColor = c.ph,
                contentColor = c.onPh,
                disabledContainerColor = c.neutralFill,
                disabledContentColor = c.ink3,
            ),
        ) {
            // Icon and label follow the same streaming flag as onClick, so the button always shows
            // the action it will perform.
            Icon(
                painterResource(if (streaming) R.drawable.ic_stop else R.drawable.ic_send),
                contentDescription = if (streaming) "停止" else "发送",
                modifier = Modifier.size(20.dp),
            )
        }
    }
}

// ── 空态：标题 + 副文 + 示例问题胶囊 ────────────

@Composable
private fun EmptyChat(inputFocused: Boolean, onPick: (String) -> Unit) {
    val c = DsTheme.colors
    // The vertical scroll lets the heading and sample pills still be reached on short screens or
    // when the keyboard takes space.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = DsSpace.margin),
    ) {
        Spacer(Modifier.height(DsSpace.page * 2f))
        Text(
            "我是知小信",
            style = MaterialTheme.typography.headlineLarge,
            color = c.ink,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(DsSpace.block))
        Text(
            "随时为您答疑：帮您检索专利、评估科创能力、发现转化机会。",
            style = MaterialTheme.typography.bodyLarge,
            color = c.ink2,
        )
        // Samples disappear while the composer has focus and come back when it loses focus, such
        // as after a keyboard send.
        if (!inputFocused) {
            Spacer(Modifier.height(DsSpace.page))
            for (q in SAMPLE_QUESTIONS) {
                // padding(bottom) is applied before clip and background, so the gap lies outside
                // the pill; single-line ellipsis keeps each pill one row tall at any width.
                Text(
                    q,
                    color = c.ink,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .padding(bottom = DsSpace.margin)
                        .clip(RoundedCornerShape(50))
                        .background(c.neutralFill)
                        .clickable { onPick(q) }
                        .heightIn(min = 44.dp)
                        .padding(horizontal = DsSpace.section, vertical = DsSpace.block),
                )
            }
        }
        Spacer(Modifier.height(DsSpace.page * 2f))
    }
}

/**
 * Order here is the order of the pills; each string is sent verbatim when tapped.
 */
private val SAMPLE_QUESTIONS = listOf(
    "二维码解码专利",
    "运动姿势识别方法",
    "一种可测温防护眼镜",
)
