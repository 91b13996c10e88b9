/*
 * Renders the landing page for ordering one report of a given ReportKind: the user searches for a
 * patent or entity, picks a hit, sees a price, generates the report and opens the resulting PDF
 * through onOpenPdf. ReportLandingScreen collects ReportLandingViewModel.state and the session
 * tier, then passes that snapshot down to a list body, a bottom call-to-action bar, a purchase
 * sheet and a member gate dialog. One-shot signals in the state (purchaseNeeded, downloadUrl,
 * toast) are handled in LaunchedEffect blocks. Each block acts on its signal and then calls the
 * model's consume or dismiss method, so the signal fires once. The search text lives in a saveable
 * MutableState owned by the screen and is kept in step with the model by small event helpers. The
 * phase in the state (Idle, Generating, Ready, Failed) decides what the bottom bar offers.
 */
package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.feature.reports.ReportLandingViewModel.Phase
import com.raldania.ipsnap.generated.model.PatentSummary
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.components.DsSearchField
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.components.MemberUpgradeButton
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.PublicType
import com.raldania.ipsnap.ui.theme.StatusKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * kind chooses the search mode and the texts, and prefill seeds both the search field and the
 * first selection or query. The callbacks hand navigation back to the caller. By default the view
 * model comes from hiltViewModel, so it is scoped to the current ViewModelStoreOwner rather than
 * to this composition.
 */
@Composable
fun ReportLandingScreen(
    kind: ReportKind,
    prefill: String?,
    session: Session,
    onBack: () -> Unit,
    onOpenReports: () -> Unit,
    onUpgrade: (targetCode: String?) -> Unit,
    onValuation: (terms: String, autoRun: Boolean) -> Unit,
    onEnterprise: (source: String) -> Unit,
    onOpenPdf: (url: String, fileName: String) -> Unit,
    onAgreement: ((AgreementKind) -> Unit)? = null,
    modifier: Modifier = Modifier,
    model: ReportLandingViewModel = androidx.hilt.navigation.compose.hiltViewModel(),
) {
    val c = DsTheme.colors
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and st is
    // a fresh immutable snapshot on each recomposition.
    val st by model.state.collectAsStateWithLifecycle()
    val sess by session.state.collectAsStateWithLifecycle()
    // 报告价格按会员等级计算，缺省为 free。
    val tier = sess.snapshot?.tier ?: "free"

    // The dictionary store is passed down so hit rows and previews can turn status and public-type
    // codes into labels.
    val dict = model.dictionaries
    // 读取词典快照，使词典更新时重组本屏。
    dict.snapshot.collectAsStateWithLifecycle().value
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    // Remembered so that queued snackbars survive recomposition; both the toast effect and the
    // purchase sheet's notices post to this host.
    val snackbar = remember { SnackbarHostState() }
    // 需要购买时弹出 ReportPurchaseSheet。
    val purchaseShown = remember { mutableStateOf(false) }
    // showPurchase delegates to purchaseShown, so dismissAndGenerate can close the sheet through
    // the same MutableState object that this screen reads.
    var showPurchase by purchaseShown
    // Keyed on the flag. After consumePurchaseNeeded resets it to false, the effect restarts with
    // false and does nothing, so the sheet opens once per signal.
    LaunchedEffect(st.purchaseNeeded) {
        if (st.purchaseNeeded) {
            // Consume the one-shot signal, then open the purchase sheet.
            model.consumePurchaseNeeded()
            showPurchase = true
        }
    }
    // The sheet stays open until it is dismissed or paid, even after purchaseNeeded has been reset.
    if (showPurchase) {
        // price is the price for the current tier and listPrice is the kind's list price. subject
        // falls back to an empty string when the state has no label.
        ReportPurchaseSheet(
            kind = kind.code,
            subject = st.subjectLabel.orEmpty(),
            tier = tier,
            price = model.price(kind.code, tier),
            listPrice = model.listPrice(kind.code),
            onDismiss = { showPurchase = false },
            onPaid = {
                dismissAndGenerate(model, purchaseShown)
            },
            onNotice = { msg -> showSnackbar(scope, snackbar, msg) },
            onAgreement = onAgreement,
        )
    }
    // 入口可预填查询。
    val q = rememberSaveable { mutableStateOf(prefill ?: "") }
    // ENTITY 报告直接选中预填项；其它类型把预填作为查询。
    LaunchedEffect(kind) {
        // start runs before the prefill check. The check reads model.state.value directly, so it
        // sees the state after start rather than the snapshot captured in st.
        model.start(kind)
        // An existing selection wins over prefill, so a selection the model already holds is not
        // replaced. Only a change of kind reruns this effect; a new prefill alone does not.
        if (!prefill.isNullOrBlank() && !model.state.value.hasSelection) {
            // For ENTITY the prefill string itself becomes the selected entity name. For other
            // kinds it is sent as a query, so a PATENT prefill triggers suggestions instead of a
            // selection. Either way the field already shows it, because q was initialised from
            // prefill.
            if (kind == ReportKind.ENTITY) model.select(prefill) else model.onQueryChange(prefill)
        }
    }
    // 下载地址就绪 → 交给 onOpenPdf，并消费该地址。
    LaunchedEffect(st.downloadUrl) {
        // Consuming after onOpenPdf clears downloadUrl. That restarts this effect with null, which
        // does nothing, so each URL is opened once.
        st.downloadUrl?.let {
            // The name comes from a Ready phase. Any other phase, or a null name, gives "报告.pdf".
            val fileName = (st.phase as? ReportLandingViewModel.Phase.Ready)?.fileName ?: "报告.pdf"
            onOpenPdf(it, fileName)
            model.consumeDownloadUrl()
        }
    }
    // showSnackbar suspends until the message is dismissed or times out, and only then is
    // dismissToast called. If toast changes first, the running effect is cancelled and a new one
    // shows the new text.
    LaunchedEffect(st.toast) { st.toast?.let { snackbar.showSnackbar(it); model.dismissToast() } }

    // The padding handed to the content lambda keeps the list clear of the top bar and of the
    // price/CTA bottom bar.
    androidx.compose.material3.Scaffold(
        modifier = modifier,
        topBar = { topBarContent(c, kind, onBack) },
        bottomBar = {
            bodyContent(tier, model, kind, keyboard, onOpenReports, onUpgrade, st)
        },
        snackbarHost = { snackbarContent(snackbar) },
        containerColor = c.bg_0d7,
    ) { pad ->
        screenContent(kind, q, st, model, keyboard, tier, onUpgrade, dict, onValuation, onEnterprise, onOpenPdf, c, pad)
    }
    // 会员门控：未开通时弹 MemberGateDialog。
    st.gateFeature?.let { feature ->
        MemberGateDialog(
            kind = MemberGateKind.NOT_ENTITLED,
            feature = feature,
            max = null,
            tier = tier,
            onUpgrade = { onUpgrade(null) },
            onDismiss = model::dismissGate,
        )
    }
}

/** 顶栏。 */
@Composable
private fun topBarContent(c: DsColors, kind: ReportKind, onBack: () -> Unit) {
    ReportLandingTopBar(c, kind, onBack)
}

/** 底栏：价格 + CTA，按生成阶段切换。 */
@Composable
private fun bodyContent(
    tier: String,
    model: ReportLandingViewModel,
    kind: ReportKind,
    keyboard: SoftwareKeyboardController?,
    onOpenReports: () -> Unit,
    onUpgrade: (targetCode: String?) -> Unit,
    st: ReportLandingViewModel.State,
) {
    // rememberUpdatedState wraps the current snapshot in a State; the bar reads its value once per
    // composition.
    ReportLandingBottomBar(rememberUpdatedState(st), tier, model, kind, keyboard, onOpenReports, onUpgrade)
}

@Composable
private fun snackbarContent(snackbar: SnackbarHostState) {
    ReportSnackbarHost(snackbar)
}

/** 主体：导语 → 搜索框 → 联想 / 已选预览 → 最近查过 → 报告亮点 → 参考样例。 */
@Composable
private fun screenContent(
    kind: ReportKind,
    q: MutableState<String>,
    st: ReportLandingViewModel.State,
    model: ReportLandingViewModel,
    keyboard: SoftwareKeyboardController?,
    tier: String,
    onUpgrade: (targetCode: String?) -> Unit,
    dict: DictionaryStore,
    onValuation: (terms: String, autoRun: Boolean) -> Unit,
    onEnterprise: (source: String) -> Unit,
    onOpenPdf: (url: String, fileName: String) -> Unit,
    c: DsColors,
    pad: PaddingValues,
) {
    // The item helpers read the state through State, so a tap sees the latest value.
    val state = rememberUpdatedState(st)
    // Only the hit list of the current kind feeds the dropdown.
    val hits = if (kind == ReportKind.PATENT) st.patentHits else st.entityHits
    // Items are added conditionally, so the list shape follows the state: the dropdown and recents
    // appear only without a selection, and the preview only with one.
    LazyColumn(
        modifier = Modifier.padding(pad).fillMaxSize(),
        contentPadding = PaddingValues(
            start = DsSpace.margin,
            top = DsSpace.margin,
            end = DsSpace.margin,
            bottom = DsSpace.section,
        ),
    ) {
        // Lead card: the kind's intro text and its caveat, on a 6% alpha tint of the accent
        // colour.
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(DsRadius.card))
                    .background(c.ph.copy(alpha = 0.06f))
                    .padding(DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.row),
            ) {
                Text(kind.leadParagraph, color = c.ink2, style = MaterialTheme.typography.bodySmall)
                Text(kind.leadCaveat, color = c.ink3, style = MaterialTheme.typography.bodySmall)
            }
        }
        item {
            Spacer(DsSpace.margin)
            // onSubmit only hides the keyboard. Searching is driven by every text change through
            // onSearchQueryChange.
            SearchField(
                kind,
                q.value,
                st.suggesting,
                { v -> onSearchQueryChange(model, q, state, v) },
                { onClearQuery(model, q) },
                { keyboard?.hide() },
            )
        }
        // 联想无权限：升级卡片；生成仍可点。
        if (st.suggestLocked) item { suggestLockedItem(tier, onUpgrade) }
        // The dropdown is hidden once something is selected, even if hits remain, and it is not
        // added at all when the hit list for this kind is empty.
        if (!st.hasSelection && hits.isNotEmpty()) {
            item { dropdownItem(kind, dict, keyboard, model, q, state) }
        }
        // Always added. SuggestStatusRow itself draws nothing when suggestions are locked, or when
        // it is not searching and the outcome is neither Empty nor Failed.
        item { suggestStatusItem(kind, model, q, state) }
        // The preview reads the selection through the State wrapper, so its callbacks see the
        // latest state.
        if (st.hasSelection) item { previewItem(dict, onValuation, onEnterprise, state) }
        // Recents show only while nothing is selected.
        if (st.recents.isNotEmpty() && !st.hasSelection) item { recentsItem(keyboard, q, model, state) }
        item {
            SectionLabel("报告内容")
            HighlightsGrid(kind)
        }
        // Sample PDFs open through the same onOpenPdf callback as generated reports, with the
        // sample title used as the file name.
        item {
            SectionLabel("参考样例")
            sampleItem(kind, onOpenPdf)
        }
    }
}

/** 输入框文字的写入 / 读取，以及状态快照。 */
private fun MutableState<String>.setQuery(v: String) { value = v }

private fun MutableState<String>.currentQuery(): String = value

/**
 * Reads value at access time, so callbacks that use it see the latest state rather than the state
 * from when they were created.
 */
private val State<ReportLandingViewModel.State>.landingState: ReportLandingViewModel.State get() = value

/** 先关弹窗再调生成。 */
private fun dismissAndGenerate(
    model: ReportLandingViewModel,
    dialogShown: MutableState<Boolean>,
) {
    // The sheet is closed in the same callback, before generate is called, so it does not stay on
    // screen while generation starts.
    dialogShown.value = false
    model.generate()
}

/** 在协程里展示一条 snackbar。 */
private fun showSnackbar(
    scope: CoroutineScope,
    hostState: SnackbarHostState,
    msg: String,
) {
    // Callbacks such as onNotice run outside composition, so the suspending showSnackbar needs a
    // coroutine. The scope comes from rememberCoroutineScope and is cancelled when the screen
    // leaves composition.
    scope.launch { hostState.showSnackbar(msg) }
}

/** Snackbar 宿主。 */
@Composable
internal fun ReportSnackbarHost(hostState: SnackbarHostState) {
    SnackbarHost(hostState = hostState)
}

/** 顶栏：返回 + 报告名。 */
@Composable
internal fun ReportLandingTopBar(colors: DsColors, kind: ReportKind, onBack: () -> Unit) {
    // The bar uses colors.bg, while the Scaffold body uses bg_0d7.
    TopAppBar(
        title = { Text(kind.navTitle, style = MaterialTheme.typography.titleMedium) },
        navigationIcon = { BackNavigationIcon(onBack, colors) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
    )
}

/** 顶栏返回按钮。 */
@Composable
private fun BackNavigationIcon(onBack: () -> Unit, colors: DsColors) {
    IconButton(onClick = onBack) {
        // The contentDescription "返回" is the text accessibility services read for this icon.
        Icon(painterResource(R.drawable.ic_arrow_back), "返回", tint = colors.ink)
    }
}

/** 底栏：价格 + CTA。 */
@Composable
internal fun ReportLandingBottomBar(
    uiState: State<ReportLandingViewModel.State>,
    tier: String,
    model: ReportLandingViewModel,
    kind: ReportKind,
    controller: SoftwareKeyboardController?,
    onBack: () -> Unit,
    onMessage: (String) -> Unit,
) {
    // Prices are looked up from the model on every recomposition. The current tier sets the shown
    // price, and the fixed "svip" lookup feeds the upgrade hint in PriceBlock.
    val state = uiState.value
    val price = model.price(kind.code, tier)
    val listPrice = model.listPrice(kind.code)
    val svipPrice = model.price(kind.code, "svip")
    // The keyboard is hidden before generate is called. The lambda is remembered by controller and
    // model, so CtaBar receives the same instance across recompositions.
    val onConfirm = remember(controller, model) {
        {
            controller?.hide()
            model.generate()
        }
    }
    // The ready button opens the finished report. The lambda is remembered to keep the callback
    // stable.
    val onOpenReady = remember(model) { openReadyReportAction(model) }
    // onBack fills CtaBar's onOpenReports slot and onMessage fills its onUpgrade slot.
    // ReportLandingScreen passes its onOpenReports and onUpgrade into them.
    CtaBar(state, tier, price, listPrice, svipPrice, onConfirm, onOpenReady, onBack, onMessage)
}

/**
 * Order matters here. The field text updates first, then any current selection is cleared so the
 * dropdown can reappear, and then the model searches for v. For example, with a patent selected,
 * deleting one character drops the selection and makes the shortened text the new query.
 */
private fun onSearchQueryChange(
    model: ReportLandingViewModel,
    queryText: MutableState<String>,
    state: State<ReportLandingViewModel.State>,
    v: String,
) {
    queryText.setQuery(v)
    if (state.landingState.hasSelection) model.clearSelection()
    model.onQueryChange(v)
}

/**
 * Empties the field and resets the model's query state. Unlike typing, it does not call
 * onQueryChange.
 */
private fun onClearQuery(model: ReportLandingViewModel, queryText: MutableState<String>) {
    queryText.setQuery("")
    model.clearQueryState()
}

@Composable
private fun LazyItemScope.suggestLockedItem(label: String, onUpgrade: (String?) -> Unit) {
    // label receives the tier string, which SuggestLockedCard forwards to the upgrade button. The
    // upgrade here asks for no specific target tier, so it passes null.
    Spacer(DsSpace.row)
    SuggestLockedCard(label) { onUpgrade(null) }
}

@Composable
private fun LazyItemScope.dropdownItem(
    kind: ReportKind,
    store: DictionaryStore,
    keyboard: SoftwareKeyboardController?,
    model: ReportLandingViewModel,
    queryText: MutableState<String>,
    state: State<ReportLandingViewModel.State>,
) {
    Spacer(DsSpace.row)
    // Picking a hit hides the keyboard, selects it in the model and rewrites the field to the
    // chosen value. The field is written directly rather than through onSearchQueryChange, so no
    // new search starts and the new selection is not cleared.
    Dropdown(
        kind = kind,
        state = state.landingState,
        store = store,
        onPickPatent = { p ->
            keyboard?.hide()
            model.select(p)
            queryText.setQuery(p.displayNumber)
        },
        onPickEntity = { name ->
            keyboard?.hide()
            model.select(name)
            queryText.setQuery(name)
        },
    )
}

@Composable
private fun LazyItemScope.suggestStatusItem(
    kind: ReportKind,
    model: ReportLandingViewModel,
    queryText: MutableState<String>,
    state: State<ReportLandingViewModel.State>,
) {
    // Retry uses the field's current text, not a query stored in the state.
    SuggestStatusRow(kind, state.landingState) { model.retrySuggest(queryText.currentQuery()) }
}

@Composable
private fun LazyItemScope.previewItem(
    store: DictionaryStore,
    onView: (url: String, isHtml: Boolean) -> Unit,
    onNavigateSearch: (String) -> Unit,
    state: State<ReportLandingViewModel.State>,
) {
    Spacer(DsSpace.row)
    // onView carries the screen's onValuation and onNavigateSearch carries its onEnterprise.
    PreviewCard(state.landingState, store, onView, onNavigateSearch)
}

@Composable
private fun LazyItemScope.recentsItem(
    keyboard: SoftwareKeyboardController?,
    queryText: MutableState<String>,
    model: ReportLandingViewModel,
    state: State<ReportLandingViewModel.State>,
) {
    // A recent term is put in the field and searched like typed text; it is not selected directly.
    RecentsSection(state.landingState.recents) { term ->
        keyboard?.hide()
        queryText.setQuery(term)
        model.onQueryChange(term)
    }
}

@Composable
private fun LazyItemScope.sampleItem(kind: ReportKind, onOpen: (String, String) -> Unit) {
    ReportSampleSection(kind = kind, onOpenSample = { url, title -> onOpen(url, title) })
}

// Fixed-height vertical gap.
@Composable
private fun Spacer(height: Dp) {
    // A Box with only a height, used as a vertical gap between items; it has zero width.
    Box(Modifier.height(height))
}

// ── Search field ──────────────────────────────────────────────────────────────

@Composable
private fun SearchField(
    kind: ReportKind,
    query: String,
    suggesting: Boolean,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
    onSubmit: () -> Unit,
) {
    val c = DsTheme.colors
    // The trailing slot shows a 16dp spinner while suggesting and is empty otherwise. Clearing and
    // submitting are left to the caller's lambdas.
    DsSearchField(
        value = query,
        onValueChange = onQueryChange,
        placeholder = kind.prompt,
        onSearch = onSubmit,
        onClear = onClear,
        trailing = if (suggesting) {
            {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp,
                    color = c.ink3,
                )
            }
        } else null,
    )
}

private val PatentSummary.displayNumber: String
    get() = pubNumber.firstOrNull() ?: appNumber.firstOrNull() ?: title ?: ""

@Composable
private fun Dropdown(
    kind: ReportKind,
    state: ReportLandingViewModel.State,
    store: DictionaryStore,
    onPickPatent: (PatentSummary) -> Unit,
    onPickEntity: (String) -> Unit,
) {
    val c = DsTheme.colors
    // Row height depends on the kind; the dropdown is capped at 5.5 rows and scrolls beyond that.
    val rowHeight = if (kind == ReportKind.PATENT) 64.dp else 48.dp
    // For PATENT the cap is 64dp × 5.5 = 352dp; for ENTITY it is 48dp × 5.5 = 264dp. With six or
    // more hits, the sixth row is only half visible at the cap.
    val maxHeight = rowHeight * 5.5f
    // heightIn comes before verticalScroll, so the visible box is capped while the content inside
    // may be taller and scrolls.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur)
            .border(0.5.dp, c.line, RoundedCornerShape(DsRadius.card))
            .heightIn(max = maxHeight)
            .verticalScroll(rememberScrollState()),
    ) {
        // Reads the hit list for the given kind from state. The caller has already decided whether
        // the dropdown is shown at all.
        when (kind) {
            ReportKind.PATENT -> state.patentHits.forEach { p ->
                PatentHitRow(p, store) { onPickPatent(p) }
            }
            ReportKind.ENTITY -> state.entityHits.forEach { n ->
                EntityHitRow(n) { onPickEntity(n) }
            }
        }
    }
}

@Composable
private fun PatentHitRow(p: PatentSummary, store: DictionaryStore, onClick: () -> Unit) {
    val c = DsTheme.colors
    // statusLabel is null when the dictionary has no label for the code; listOfNotNull below then
    // drops it.
    val statusLabel = store.statusLabel(p.statusCode)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Shows "—" when the patent has neither number, whereas displayNumber falls back to the
        // title.
        Text(
            p.pubNumber.firstOrNull() ?: p.appNumber.firstOrNull() ?: "—",
            color = c.ink,
            style = DsText.identifier.copy(fontWeight = FontWeight.SemiBold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Title and status are joined with " · ". With both present the line reads "title ·
        // status", with one present only that one shows, and with none the line is empty.
        Text(
            text = listOfNotNull(p.title, statusLabel).joinToString(" · "),
            color = c.ink3,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun EntityHitRow(name: String, onClick: () -> Unit) {
  val colors = DsTheme.colors
  // The whole row is the tap target, and the name is cut to one line with an ellipsis.
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .clickable(onClick = onClick)
      .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
    contentAlignment = Alignment.CenterStart,
  ) {
    Text(
      text = name,
      color = colors.ink,
      style = MaterialTheme.typography.bodyLarge,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
    )
  }
}

@Composable
private fun SuggestStatusRow(
  kind: ReportKind,
  ui: ReportLandingViewModel.State,
  onRetry: () -> Unit,
) {
  val colors = DsTheme.colors
  // Precedence: a locked state shows nothing, and an in-flight search shows the searching text
  // whatever the last outcome was. Only after those two checks does the outcome decide what is
  // drawn.
  if (ui.suggestLocked) return
  if (ui.suggesting) {
    Spacer(DsSpace.row)
    Text(text = "正在查找…", color = colors.ink3, style = MaterialTheme.typography.bodySmall)
    return
  }
  // Only Empty and Failed draw anything; every other outcome falls into else and renders nothing.
  when (val out = ui.outcome) {
    is ReportLandingViewModel.Suggest.Empty -> {
      Spacer(DsSpace.row)
      Text(text = kind.emptyHint, color = colors.ink3, style = MaterialTheme.typography.bodySmall)
    }
    is ReportLandingViewModel.Suggest.Failed -> {
      Spacer(DsSpace.row)
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Icon(
          painter = painterResource(R.drawable.ic_warning),
          contentDescription = null,
          modifier = Modifier.size(16.dp),
          tint = colors.amber,
        )
        // The message takes the remaining width, so the retry link stays at the end of the row.
        Text(
          text = out.message,
          color = colors.amber,
          style = MaterialTheme.typography.bodySmall,
          modifier = Modifier.weight(1f),
        )
        // Only the retry text is tappable, and the padding around it enlarges its touch area.
        Text(
          text = "重试",
          color = colors.ph,
          style = MaterialTheme.typography.bodySmall,
          fontWeight = FontWeight.SemiBold,
          modifier = Modifier
            .clickable(onClick = onRetry)
            .padding(DsSpace.tight),
        )
      }
    }
    else -> Unit
  }
}

@Composable
private fun SuggestLockedCard(
    tier: String,
    onUpgrade: () -> Unit
) {
    val colors = DsTheme.colors

    // Centred card with a gold crown badge, the upgrade title and MemberUpgradeButton, which
    // receives the tier and calls onUpgrade.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(colors.memberGold),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_crown_filled),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = colors.onMemberGold
            )
        }
        Text(
            text = "开通会员解锁更多功能",
            color = colors.ink,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        MemberUpgradeButton(tier, onUpgrade)
    }
}

@Composable
private fun PreviewCard(
    ui: ReportLandingViewModel.State,
    dict: DictionaryStore,
    onValuation: (String, Boolean) -> Unit,
    onEnterprise: (String) -> Unit
) {
    val colors = DsTheme.colors

    // The border is the accent colour at 35% alpha. If both selectedPatent and selectedEntity are
    // set, both previews render inside this card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            .border(1.dp, colors.ph.copy(alpha = 0.35f), RoundedCornerShape(DsRadius.card))
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.row)
    ) {
        Text(
            text = "已选定",
            color = colors.ph,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold
        )
        // 只展示已选定的专利 / 主体
        ui.selectedPatent?.let { PatentPreview(it, dict, onValuation) }
        ui.selectedEntity?.let { EntityPreview(it, onEnterprise) }
    }
}

/** 专利预览卡片：标题、号码与公开日、权利人、状态/类型标签及价值预估入口。 */
@Composable
private fun PatentPreview(
    summary: PatentSummary,
    store: DictionaryStore,
    onValuation: (number: String, isUserVip: Boolean) -> Unit,
) {
    val c = DsTheme.colors
    // Both dictionary lookups may return null, in which case the matching chip below is skipped.
    val statusLabel = store.statusLabel(summary.statusCode)
    val typeLabel = store.publicTypeLabel(summary.publicType)
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
        // A missing title shows "（无标题）"; the title wraps to at most two lines.
        Text(
            summary.title ?: "（无标题）",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = c.ink,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The number uses the publication number, then the application number. The date goes
        // through ymd and is left out when ymd returns null.
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.row)) {
            (summary.pubNumber.firstOrNull() ?: summary.appNumber.firstOrNull())?.let {
                Text(it, style = DsText.identifier, color = c.ink2)
            }
            ymd(summary.pubDate)?.let { Text(it, style = DsText.identifier, color = c.ink2) }
        }
        (summary.primaryPatentee ?: summary.applicantName.firstOrNull())?.let {
            // The holder line uses primaryPatentee, otherwise the first applicant name; with
            // neither, the line is absent.
            Text(
                it,
                style = MaterialTheme.typography.bodyMedium,
                color = c.ink2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            statusLabel?.let {
                // The chip colour comes from StatusKind for the status code, or neutralText when
                // the code maps to no kind; PublicType works the same way for the type chip.
                TagChip(it, StatusKind.of(summary.statusCode)?.color ?: c.neutralText)
            }
            typeLabel?.let {
                TagChip(it, PublicType.of(summary.publicType)?.color ?: c.neutralText)
            }
            // This weighted empty box pushes the valuation link to the end of the row.
            Box(modifier = Modifier.weight(1f))
            (summary.pubNumber.firstOrNull() ?: summary.appNumber.firstOrNull())?.let { number ->
                // 跳到转化及价值预估，传号码及发明人国籍是否含 CN mainland
                Text(
                    "转化及价值预估 ›",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = c.ph,
                    modifier =
                        Modifier
                            .clickable(
                                onClick = remember(number, onValuation, summary) {
                                    {
                                        // The flag passed is whether any inventorCountries entry
                                        // contains "CN mainland"; an empty list gives false. The
                                        // click lambda is remembered per number, callback and
                                        // summary.
                                        onValuation(
                                            number,
                                            summary.inventorCountries.any { it.contains("CN mainland") },
                                        )
                                    }
                                },
                            )
                            .padding(vertical = DsSpace.tight),
                )
            }
        }
    }
}

/** 带半透明底色的小标签，文字用同一颜色。 */
@Composable
private fun TagChip(
    label: String,
    color: Color,
) {
    // The background is the text colour at 16% alpha, so one colour input styles both the text and
    // the chip.
    Box(
        contentAlignment = Alignment.Center,
        modifier =
            Modifier
                .clip(MaterialTheme.shapes.extraSmall)
                .background(color.copy(alpha = 0.16f))
                .padding(horizontal = 8.dp, vertical = 3.dp),
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = color,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun EntityPreview(name: String, onEnterprise: (String) -> Unit) {
    val ds = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
        // Entity names wrap to two lines before the ellipsis.
        Text(
            name,
            style = MaterialTheme.typography.titleMedium,
            color = ds.ink,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis, maxLines = 2,
        )
        Text(
            "请核对全称 —— 报告按主体名精确聚合，母子机构分开算。",
            style = MaterialTheme.typography.bodySmall,
            color = ds.ink3,
        )
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // A tap sends the selected name to onEnterprise. The lambda is remembered by name and
            // callback.
            Text(
                "专利总资产预估 ›",
                style = MaterialTheme.typography.bodySmall,
                color = ds.ph,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clickable(onClick = remember(name, onEnterprise) { { onEnterprise(name) } })
                    .padding(vertical = DsSpace.tight),
            )
        }
    }
}

private fun patentPreviewLambda(
    onPatent: (String, Boolean) -> Unit,
): (String, PatentSummary) -> Unit = { pn, summary ->
    onPatent(pn, summary.pubNumber.isEmpty())
}

/** ISO date/time 或 8 位数字 → YYYY-MM-DD，安全截取；不是这两种形态就返回 null（不抛）。 */
private fun ymd(raw: String?): String? {
    // Null or empty input gives null.
    if (raw.isNullOrEmpty()) return null
    // Eight digits are split 4-2-2, so "20230115" becomes "2023-01-15".
    if (raw.length == 8 && raw.all { it.isDigit() }) {
        return raw.substring(0, 4) + "-" + raw.substring(4, 6) + "-" + raw.substring(6, 8)
    }
    // Any string of ten or more characters returns its first ten, so "2023-01-15T08:00:00Z"
    // becomes "2023-01-15". The characters themselves are not checked.
    if (raw.length >= 10) return raw.substring(0, 10)
    // Shorter strings, and eight-character strings that are not all digits such as "2023011a",
    // reach this line and give null.
    return null
}

/** 最近查过 —— 每条一个圆角 pill 入口，整行横滑。 */
@Composable
private fun RecentsSection(
    recents: List<String>,
    onPick: (String) -> Unit,
) {
    val colors = DsTheme.colors
    SectionLabel("最近查过")
    // The row scrolls sideways once the pills are wider than the screen, and each pill keeps its
    // text to one line.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        verticalAlignment = Alignment.Top,
    ) {
        // Each entry becomes one pill, in list order, and a tap passes the term back unchanged.
        for (ip in recents) {
            Box(
                modifier =
                    Modifier
                        .clip(CircleShape)
                        .background(colors.sur)
                        .border(0.5.dp, colors.line, CircleShape)
                        .clickable { onPick(ip) }
                        .padding(vertical = DsSpace.snug, horizontal = DsSpace.block),
            ) {
                Text(
                    ip,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.ink2,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Three-column grid of highlight icons + labels. Each row carries up to three
 *  entries; missing slots are filled with empty placeholders so columns stay
 *  aligned. */
@Composable
private fun HighlightsGrid(kind: ReportKind) {
    val colors = DsTheme.colors
    Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(DsSpace.margin)) {
        // chunked(3) with seven highlights gives rows of 3, 3 and 1. The last row then gets two
        // weighted empty boxes, so its single item keeps a one-third width instead of stretching
        // across the row.
        kind.highlights.chunked(3).forEach { rowItems ->
            Row(
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(DsSpace.block),
                verticalAlignment = Alignment.Top,
            ) {
                // Each highlight destructures into an icon resource and a label. Every cell has
                // weight 1f, so the cells split the row evenly.
                rowItems.forEach { (iconRes, label) ->
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(DsSpace.snug),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(32.dp))
                        Text(
                            label,
                            color = colors.ink2,
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                    }
                }
                // Pad out empty slots so the final row stays column-aligned.
                repeat(3 - rowItems.size) {
                    Box(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
internal fun SectionLabel(text: String) {
    // Top padding DsSpace.section separates blocks; this is used for the recents, highlights and
    // samples headings.
    Text(
        text,
        modifier = Modifier.padding(top = DsSpace.section, bottom = DsSpace.row),
        color = DsTheme.colors.ink,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
    )
}

// Call-to-action bar at the bottom of the report screen; its content depends on the current phase.
@Composable
private fun CtaBar(
    state: ReportLandingViewModel.State,
    tier: String,
    price: Double?,
    listPrice: Double?,
    svipPrice: Double?,
    onGenerate: () -> Unit,
    onOpenReady: () -> Unit,
    onOpenReports: () -> Unit,
    onUpgrade: (String) -> Unit,
) {
    val c = DsTheme.colors
    // The background is applied before navigationBarsPadding, so the colour extends behind the
    // system navigation bar while the content stays above it.
    val mod = Modifier
        .fillMaxWidth()
        .background(c.bgPlain)
        .navigationBarsPadding()
        .padding(start = DsSpace.margin, end = DsSpace.margin, top = DsSpace.row, bottom = DsSpace.tight)
    Column(mod, verticalArrangement = Arrangement.spacedBy(DsSpace.tight), horizontalAlignment = Alignment.CenterHorizontally) {
        // Each phase shows one layout; a data class phase such as Failed exposes its message
        // through p.
        when (val p = state.phase) {
            is Phase.Idle -> Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.margin),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    PriceBlock(tier, price, listPrice, svipPrice, onUpgrade)
                }
                // Enabled only with a selection and a known price. For a tier without a price,
                // PriceBlock is empty and the button stays disabled.
                DsPrimaryButton(
                    text = "立即生成",
                    onClick = onGenerate,
                    enabled = state.hasSelection && price != null,
                    fullWidth = false,
                )
            }
            is Phase.Generating -> {
                // A disabled loading button with a no-op click; progress can be followed on the
                // reports page through the link below.
                DsPrimaryButton(text = "报告生成中 · 通常一分钟内", onClick = {}, enabled = false, loading = true)
                FootLink("去「我的报告」看进度 ›", onOpenReports)
            }
            is Phase.Ready -> {
                // While fetchingPdf is true the label changes and the button is disabled, so taps
                // during a fetch do nothing.
                DsPrimaryButton(
                    text = if (state.fetchingPdf) "打开中…" else "报告已就绪 · 查看",
                    onClick = onOpenReady,
                    enabled = !state.fetchingPdf,
                    icon = R.drawable.ic_verified_filled,
                )
                FootLink("以后随时在「我的报告」找回 ›", onOpenReports)
            }
            is Phase.Failed -> {
                // Retry calls the same generate action as the Idle button. The failure message
                // shows only when it is non-null.
                DsPrimaryButton(text = "重试生成", onClick = onGenerate, enabled = state.hasSelection)
                p.message?.let {
                    Text(it, color = c.ink3, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

// Shows a tier's price. The SVIP tier gets a badge and the struck-through list price;
// other tiers get a clickable hint offering the SVIP price.
@Composable
private fun PriceBlock(tier: String, price: Double?, listPrice: Double?, svipPrice: Double?, onUpgrade: (String) -> Unit) {
    // A null price renders nothing, which leaves the weighted slot in CtaBar empty.
    if (price == null) return
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
        // The tier must equal "svip" exactly. The SVIP layout shows a badge, the price in the
        // accent colour and, when known, the list price struck through. For example, price 99.0
        // and listPrice 199.0 show "SVIP ¥99 ¥199" with the last amount crossed out.
        if (tier == "svip") {
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalAlignment = Alignment.Bottom) {
                Text("SVIP", style = MaterialTheme.typography.labelSmall, color = DsTheme.colors.onPh,
                    modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(DsTheme.colors.ph).padding(horizontal = DsSpace.snug, vertical = 2.dp), fontWeight = FontWeight.Bold)
                Amount(price, DsTheme.colors.ph)
                if (listPrice != null) Text(yuan(listPrice), style = MaterialTheme.typography.bodySmall.copy(textDecoration = TextDecoration.LineThrough), color = DsTheme.colors.ink3, maxLines = 1)
            }
        } else {
            Amount(price, DsTheme.colors.ink)
            // Other tiers show their own price and, when an svip price exists, a tappable hint
            // that calls onUpgrade("svip"). For example, price 149.0 and svipPrice 99.0 show
            // "¥149" above "SVIP 仅需 ¥99 →".
            if (svipPrice != null) Row(
                    modifier = Modifier.clickable { onUpgrade("svip") }.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
                ) {
                    Text("SVIP 仅需", style = MaterialTheme.typography.bodySmall, color = DsTheme.colors.ink3)
                    Text(yuan(svipPrice), style = MaterialTheme.typography.bodySmall, color = DsTheme.colors.ph, fontWeight = FontWeight.Bold)
                    Text("→", style = MaterialTheme.typography.labelSmall, color = DsTheme.colors.ph)
                }
        }
    }
}

/** Single-line yuan amount in the stat style, ellipsized when it does not fit. */
@Composable
private fun Amount(value: Double, color: Color) {
    // Formatting goes through yuan, so 199.9 shows as "¥199".
    Text(
        yuan(value),
        style = DsText.stat,
        color = color,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

// Drops the fractional part (truncates toward zero).
private fun yuan(v: Double): String = "¥" + v.toInt()

@Composable
private fun FootLink(text: String, onClick: () -> Unit) {
    // A secondary link under the CTA; the vertical padding enlarges the tap area.
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = DsTheme.colors.ink3,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(vertical = DsSpace.tight),
    )
}
