/*
 * Renders a two-step claim flow in Compose: the user picks a subject kind and enters a name, then
 * multi-selects from a paged candidate list and confirms. ClaimScreen collects
 * ClaimViewModel.state and Session.state, picks the step from ui.step, and hands the view model
 * down so InputStep and CandidatesStep call it directly on each tap. Searches from the input step
 * pass through a login gate: for guests a retry flag is set before leaving for login, and an
 * effect keyed on login status resumes the search once the session reports logged in. Result and
 * membership-gate dialogs are drawn after the scaffold whenever the state carries a confirmation
 * or a gate. CandidateRow, InlineErrorRow and ymd format each candidate, each error and each date
 * for the list.
 */
package com.raldania.ipsnap.feature.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.ErrorKind
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.generated.model.AssetClaimCandidate
import com.raldania.ipsnap.generated.model.ClaimBasis
import com.raldania.ipsnap.generated.model.ClaimSubjectKind
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.components.DsSearchField
import com.raldania.ipsnap.ui.components.DsSecondaryButton
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** 认领：填身份 → 选专利，多选确认入档，成果反馈 → Done。 */
@Composable
fun ClaimScreen(
    session: Session,
    onClaimed: () -> Unit,
    onBack: () -> Unit,
    onDone: () -> Unit,
    onUpgrade: () -> Unit,
    onLogin: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ClaimViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // Lifecycle-aware collection, so state emissions are only read while the screen is at least
    // started, and every change recomposes the whole screen.
    val ui by viewModel.state.collectAsStateWithLifecycle()
    // Session state supplies both the login flag used by the gate and the tier passed to the
    // membership dialog, falling back to "free" when there is no snapshot.
    val sessionState by session.state.collectAsStateWithLifecycle()

    // 认领确认出现即回调 onClaimed。
    LaunchedEffect(ui.confirmation) { if (ui.confirmation != null) onClaimed() }

    // 登入后若留有续搜标记，自动续搜。
    LaunchedEffect(sessionState.isLoggedIn) {
        // The effect is keyed only on isLoggedIn, so retryAfterLogin is read when the effect runs,
        // not tracked; it fires on first composition and on each login change, and a logout makes
        // the condition false, so nothing runs.
        if (sessionState.isLoggedIn && ui.retryAfterLogin) viewModel.search()
    }

    // 游客：记下「登入后自动续搜」并去登入；已登入：直接搜。
    val gateOrLogin: () -> Unit = {
        if (!sessionState.isLoggedIn) {
            // The flag must be set before navigating away, so that when login flips isLoggedIn the
            // effect above finds it set and resumes the search.
            viewModel.markRetryAfterLogin()
            onLogin()
        } else {
            // Logged-in users skip the flag entirely; the same lambda serves the button, the
            // keyboard search action and the error retry.
            viewModel.search()
        }
    }

    // The top bar title follows ui.step, so the header text switches along with the body without a
    // separate screen.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = if (ui.step == ClaimViewModel.Step.INPUT) "找到属于你的专利" else "确认是哪些件",
                        style = MaterialTheme.typography.titleMedium,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = colors.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        containerColor = colors.bg,
    ) { inner ->
        Column(modifier = Modifier.padding(inner).fillMaxSize()) {
            // Only two steps exist, so the when is exhaustive with no else; adding a Step value
            // forces a branch here.
            when (ui.step) {
                // Only the input step receives gateOrLogin, so all of its search entry points
                // share the login check.
                ClaimViewModel.Step.INPUT -> InputStep(state = ui, model = viewModel, gateOrLogin = gateOrLogin)
                // The candidates step calls the view model directly, with no login check, because
                // it is reached only after a gated search.
                ClaimViewModel.Step.CANDIDATES -> CandidatesStep(state = ui, model = viewModel)
            }
        }
    }

    // 认领成果反馈，关闭后进入 Done。
    ui.confirmation?.let { c ->
        AlertDialog(
            onDismissRequest = {
                viewModel.clearConfirmation()
                onDone()
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.clearConfirmation()
                        onDone()
                    },
                ) { Text(text = "完成") }
            },
            title = { Text(text = "认领成功") },
            text = {
                val text = buildString {
                    // The dialog stays up while confirmation is non-null; both the button and
                    // dismissal clear it first and then call onDone. With claimed = 5 and skipped
                    // = 2 the body reads two sentences, the second naming 2 skipped items.
                    append("已认领 ${c.claimed} 件。")
                    // The skipped sentence is added only when the count is positive, so zero skips
                    // show a single line.
                    if (c.skipped > 0) append("\n其中 ${c.skipped} 件此前已在池中，本次跳过。")
                }
                Text(text = text)
            },
        )
    }

    // 认领命中会员门 → 会员对话框；名额已满时可返回。
    ui.gate?.let { g ->
        MemberGateDialog(
            kind = g.kind,
            feature = "我的专利",
            max = g.max,
            tier = sessionState.snapshot?.tier ?: "free",
            onUpgrade = onUpgrade,
            onDismiss = viewModel::clearGate,
            onManage = if (g.kind == MemberGateKind.SLOTS_FULL) onBack else null,
        )
    }
}

// === Input 步：身份选择 + 姓名/公司。===
@Composable
private fun InputStep(
    state: ClaimViewModel.State,
    model: ClaimViewModel,
    gateOrLogin: () -> Unit,
) {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxSize().padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        Text(
            text = "以谁的身份认领",
            style = MaterialTheme.typography.labelLarge,
            color = colors.ink2,
            fontWeight = FontWeight.SemiBold,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.block)) {
            // Each pair maps a subject kind to its button label; the selected option gets the
            // tinted fill, a 1.5 dp accent border and accent text, while the others get a 0.5 dp
            // line border.
            for ((kind, t) in listOf(ClaimSubjectKind.person to "我本人", ClaimSubjectKind.org to "我的公司")) {
                val on = state.kind == kind
                // weight(1f) gives both options equal width; clip comes before background and
                // clickable so the fill and ripple follow the rounded shape.
                Box(
                    modifier = Modifier.weight(1f)
                        .clip(RoundedCornerShape(DsRadius.field))
                        .background(if (on) colors.phDim else colors.sur)
                        .border(if (on) 1.5.dp else 0.5.dp, if (on) colors.ph else colors.line, RoundedCornerShape(DsRadius.field))
                        .clickable { model.setKind(kind) }
                        .padding(vertical = DsSpace.block),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = t, style = MaterialTheme.typography.bodyLarge, color = if (on) colors.ph else colors.ink2)
                }
            }
        }

        // remember keeps one FocusRequester across recompositions; a new one on each pass would
        // detach from the field.
        val focus = remember { FocusRequester() }
        // Keyed on Unit, this runs once each time InputStep enters composition, including on a
        // return from the candidates step, and puts focus in the name field.
        LaunchedEffect(Unit) { focus.requestFocus() }
        // Placeholder and leading icon follow the chosen kind; clearing sets the name to an empty
        // string through the same setter used for typing.
        DsSearchField(
            value = state.name,
            onValueChange = model::setName,
            modifier = Modifier.fillMaxWidth(),
            placeholder = if (state.kind == ClaimSubjectKind.org) "公司全称（营业执照上的名字）" else "你的姓名",
            leadingIcon = if (state.kind == ClaimSubjectKind.org) R.drawable.ic_bank else R.drawable.ic_tab_profile,
            onSearch = gateOrLogin,
            onClear = { model.setName("") },
            focusRequester = focus,
        )
        // canSearch gates the button and searching shows its loading state; the button uses the
        // same gated lambda as the keyboard action.
        DsPrimaryButton("找找看", enabled = state.canSearch, loading = state.searching, onClick = gateOrLogin)
        // Retry from the input step goes back through the login gate rather than calling search
        // directly.
        state.errorText?.let { InlineErrorRow(it, retry = gateOrLogin) }
    }
}

// === Candidates 步：base 切换 + 候选多选 + 分页 + 底部确认。===
@Composable
private fun CandidatesStep(state: ClaimViewModel.State, model: ClaimViewModel) {
    val colors = DsTheme.colors
    // Only visibleCandidates are counted, listed and bulk-selected here; basisTotal may be larger.
    val visible = state.visibleCandidates
    // The isNotEmpty guard is needed because all() on an empty list is true; without it an empty
    // page would claim everything is selected and show the deselect label.
    val allOnPage = visible.isNotEmpty() && visible.all { it.pid in state.selected }

    Column(modifier = Modifier.fillMaxSize()) {
        // —— 发明人 / 持有人 切换（hasBothBases 时出现）——
        if (state.hasBothBases) {
            // The basis switch is shown only when hasBothBases is set; otherwise the list uses
            // whatever basis the state holds.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                // Same two-option pattern as the kind picker, but each tap calls changeBasis with
                // the chosen ClaimBasis.
                for ((b, t) in listOf(ClaimBasis.inventor to "我参与的发明", ClaimBasis.patentee to "我持有的专利")) {
                    val on = state.basis == b
                    Box(
                        modifier = Modifier.weight(1f)
                            .clip(RoundedCornerShape(DsRadius.field))
                            .background(if (on) colors.phDim else colors.sur)
                            .border(if (on) 1.5.dp else 0.5.dp, if (on) colors.ph else colors.line, RoundedCornerShape(DsRadius.field))
                            .clickable { model.changeBasis(b) }
                            .padding(vertical = DsSpace.block),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(text = t, style = MaterialTheme.typography.bodyMedium, color = if (on) colors.ph else colors.ink2)
                    }
                }
            }
        }

        // —— 候选列表头：共多少件 + 本页「全选/全不选」——
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The count shows visible.size, the number of items loaded so far, not the server
            // total.
            Text(
                text = "找到的专利 ${visible.size}",
                style = MaterialTheme.typography.labelLarge,
                color = colors.ink2,
                fontWeight = FontWeight.SemiBold,
            )
            // 总数大于当前可见件数时才显示。
            if (state.basisTotal > visible.size) {
                // For example, 20 visible of basisTotal 57 adds a small note for 57 items; when
                // every item is loaded the note is hidden.
                Text(
                    text = "共 ${state.basisTotal} 件",
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.ink3,
                    modifier = Modifier.padding(start = DsSpace.snug),
                )
            }
            // The weighted empty Box pushes the select toggle to the right edge.
            Box(Modifier.weight(1f))
            if (visible.isNotEmpty()) {
                // The toggle calls clearSelection when every visible item is already selected,
                // otherwise selectAllVisible; the 48 dp minimum height keeps a usable touch target
                // around the small label.
                Box(
                    modifier = Modifier.clip(RoundedCornerShape(DsRadius.tag))
                        .clickable { if (allOnPage) model.clearSelection() else model.selectAllVisible() }
                        .defaultMinSize(minHeight = 48.dp)
                        .padding(horizontal = DsSpace.snug),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (allOnPage) "全不选" else "全选",
                        style = MaterialTheme.typography.labelLarge,
                        color = colors.ph,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        // weight(1f) lets the list fill the space between the header and the bottom confirm bar,
        // so the confirm button stays pinned.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = DsSpace.margin, vertical = DsSpace.snug),
            verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            // An empty result shows a hint row in place of candidates; the load-more button is
            // then never shown.
            if (visible.isEmpty()) {
                item {
                    Text(
                        text = "换个身份试试，或者返回改一下名字。",
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.ink3,
                        modifier = Modifier.fillMaxWidth().padding(vertical = DsSpace.row),
                    )
                }
            } else {
                // Keys are the candidate pids, so rows keep their identity as pages append;
                // LazyColumn requires each key to be unique among the visible items.
                items(visible, key = { it.pid }) { c ->
                    CandidateRow(candidate = c, picked = c.pid in state.selected, onToggle = { model.toggle(c.pid) })
                }
                // 「加载更多」。
                if (state.hasMore) {
                    // The load-more item appears only while hasMore is true and is disabled during
                    // searching, which prevents overlapping page requests.
                    item {
                        DsSecondaryButton(
                            text = if (state.searching) "加载中…" else "加载更多",
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.searching,
                            onClick = model::loadMore,
                        )
                    }
                }
            }
            // 出错时在列表底部显示错误行 + 重试。
            state.errorText?.let { item { InlineErrorRow(it, retry = model::loadMore) } }
        }

        // —— 底部确认：选后「认领 N 件」——
        Column(
            modifier = Modifier.fillMaxWidth().background(colors.sur).padding(DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.row),
        ) {
            // 认领失败：错误行 + 重试确认。
            state.confirmError?.let { InlineErrorRow(it, retry = model::confirm) }
            // The label counts selected items; it can include items that are no longer visible,
            // since it reads state.selected rather than the page. The button is disabled when
            // nothing is selected and shows loading while confirming.
            DsPrimaryButton(
                text = if (state.selected.isEmpty()) "选中后建档" else "认领 ${state.selected.size} 件",
                enabled = state.selected.isNotEmpty(),
                loading = state.confirming,
                onClick = model::confirm,
            )
        }
    }
}

// === 候选行：勾选 + 标题、申请人、号码、日期、法律状态。===
@Composable
internal fun CandidateRow(candidate: AssetClaimCandidate, picked: Boolean, onToggle: () -> Unit) {
    val colors = DsTheme.colors
    // Both the whole row and the checkbox call onToggle, so a tap anywhere flips selection.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur)
            .clickable(onClick = onToggle)
            .padding(DsSpace.block),
        verticalAlignment = Alignment.Top,
    ) {
        // onCheckedChange ignores the new value and toggles; the displayed state comes only from
        // picked, which the caller reads from state.selected.
        Checkbox(
            checked = picked,
            onCheckedChange = { onToggle() },
            colors = CheckboxDefaults.colors(checkedColor = colors.ph),
        )
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight), modifier = Modifier.weight(1f)) {
            // A null or blank title falls back to a placeholder label; long titles are cut to two
            // lines.
            Text(
                text = candidate.title?.takeIf { it.isNotBlank() } ?: "未知专利",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.ink,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Only the first applicant is shown; an empty list or a blank first name gives the
            // muted unknown-applicant text.
            val applicant = candidate.applicantName.firstOrNull()?.takeIf { it.isNotBlank() }
            if (applicant != null) {
                Text(
                    text = applicant,
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.ink2,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            } else {
                Text(text = "申请人未知", style = MaterialTheme.typography.bodySmall, color = colors.ink3)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                // The application number is shown as received, on one line beside the formatted
                // date.
                Text(text = candidate.patentAn, style = MaterialTheme.typography.labelSmall, color = colors.ink3, maxLines = 1)
                // The date is omitted entirely when ymd cannot format it, so raw unparsed text
                // never appears.
                ymd(candidate.appDate)?.let {
                    Text(text = it, style = MaterialTheme.typography.labelSmall, color = colors.ink3, maxLines = 1)
                }
            }
            // 法律状态药丸：仅展示。
            candidate.legalStatusText?.takeIf { it.isNotBlank() }?.let {
                // The legal status is drawn as a read-only pill only when present and non-blank.
                Text(
                    text = it,
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.neutralText,
                    modifier = Modifier.clip(RoundedCornerShape(DsRadius.tag))
                        .background(colors.neutralFill)
                        .padding(horizontal = DsSpace.snug, vertical = 2.dp),
                    maxLines = 1,
                )
            }
        }
    }
}

// === 行内错误 + 重试。===
@Composable
private fun InlineErrorRow(kind: ErrorKind, retry: (() -> Unit)?) {
    val colors = DsTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
    ) {
        // The icon has no content description because the title text beside it carries the
        // meaning.
        Icon(
            painter = painterResource(R.drawable.ic_warning),
            contentDescription = null,
            modifier = Modifier.padding(top = 2.dp).size(16.dp),
            tint = colors.coral,
        )
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight), modifier = Modifier.weight(1f)) {
            // Title and hint both come from the ErrorKind, so each error kind defines its own
            // wording.
            Text(text = kind.title, style = MaterialTheme.typography.bodyMedium, color = colors.ink, fontWeight = FontWeight.SemiBold)
            Text(text = kind.hint, style = MaterialTheme.typography.bodySmall, color = colors.ink2)
        }
        // Retry is offered only when a callback is given and the kind is retryable; otherwise the
        // row is informational.
        if (retry != null && kind.isRetryable) {
            // The 44 dp minimum height keeps the short retry label tappable.
            Box(
                modifier = Modifier.clip(RoundedCornerShape(DsRadius.tag))
                    .clickable(onClick = retry)
                    .defaultMinSize(minHeight = 44.dp)
                    .padding(horizontal = DsSpace.snug),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "重试", style = MaterialTheme.typography.bodyMedium, color = colors.ph, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** "yyyyMMdd" / ISO-8601 → "yyyy-MM-dd"；解不出来返 null（不展示，别露字面）。 */
private fun ymd(raw: String?): String? {
    // Null becomes an empty string and surrounding spaces are trimmed before the length checks.
    val s = raw?.trim().orEmpty()
    if (s.isEmpty()) return null
    // An eight-digit compact value is split into dashed groups, for example 12345678 becomes
    // 1234-56-78.
    if (s.length == 8 && s.all { it.isDigit() }) return "${s.substring(0, 4)}-${s.substring(4, 6)}-${s.substring(6, 8)}"
    // Any string of ten or more characters returns its first ten characters, which turns an ISO
    // timestamp such as 1234-56-78T00:00Z into 1234-56-78.
    if (s.length >= 10) return s.substring(0, 10)
    // Other lengths, such as nine characters or eight characters that are not all digits, give
    // null and the caller hides the date.
    return null
}
