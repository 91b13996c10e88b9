/*
 * Lets the user buy a yearly membership tier. It reads two ViewModels: MemberViewModel supplies
 * prices, the selected tier, invite-code status and toasts, and PaymentViewModel supplies the
 * checkout phase and payment channel. The scroll body shows the tier cards, price error, invite
 * code, channel picker, perks and notices, while the bottom bar shows the phase and the pay
 * button. Tapping pay sends the currently selected tier, TIER_YEARLY and the invite code id to
 * PaymentViewModel.pay. The phase it reports then drives the button label, whether the button is
 * enabled and whether the channel picker can be changed.
 */
package com.raldania.ipsnap.feature.member

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.feature.payment.PaymentChannelPicker
import com.raldania.ipsnap.feature.payment.PaymentViewModel
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.dsFocusRing
import com.raldania.ipsnap.ui.theme.placeholder
import java.util.Locale

/**
 * Card order left to right follows this list. Each code is compared with state.selectedTier and
 * passed to the price lookups, so it must match the tier codes MemberViewModel uses. A null badge
 * makes badgeText fall back to a per-day price.
 */
private val PITCHES = listOf(
    TierPitch(
        code = "vip",
        badge = null,
        features = listOf("专利检索无限制", "深度信息 · 高级筛选", "行业页全球数据解锁"),
    ),
    TierPitch(
        code = "svip",
        badge = "AI 智能体 · 盯防全解锁",
        features = listOf("AI 智能体不限次", "盯防 100 件全解锁", "报告立减 ¥100"),
    ),
)

/**
 * Rendered in this order as dotted bullet lines by NoticeSection.
 */
private val NOTICES = listOf(
    "完成支付后，可在“订单中心”申请发票",
    "付款：确认购买后，将通过你选择的支付方式（支付宝 / 微信支付）扣款。",
    "生效：支付成功后权益即时生效，有效期自开通之日起计算。",
    "续期：到期不自动续费，需要继续使用请在到期前后重新开通。",
)

// 会员中心主界面：收集 ViewModel 状态、启动副作用并搭建 Scaffold。
@Composable
fun MemberCenterScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    preselectTier: String? = null,
    onAgreement: ((AgreementKind) -> Unit)? = null,
    onCompare: (String) -> Unit = {},
    viewModel: MemberViewModel = hiltViewModel(),
    payment: PaymentViewModel = hiltViewModel(),
) {
    val c = DsTheme.colors
    // The State holders are kept, not just their values, so MemberPayBar can read
    // memberState.value when the button is clicked rather than when the lambda was built.
    val memberState = viewModel.state.collectAsStateWithLifecycle()
    val paymentState = payment.state.collectAsStateWithLifecycle()
    val state by memberState
    val pay by paymentState
    // Can be null when the composable is not hosted in an Activity; the pay click then does
    // nothing.
    val activity = LocalActivity.current
    val snackbarHostState = remember { SnackbarHostState() }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadPrices()
    }

    // 以 preselectTier 作 key：档位参数变化时重新预选。
    LaunchedEffect(preselectTier) { viewModel.applyPreselect(preselectTier) }

    // showSnackbar suspends until the snackbar is dismissed, so clearToast runs only after it is
    // gone. If the toast text changes while it is showing, this effect is cancelled and restarted
    // with the new text, and the earlier clearToast is skipped.
    LaunchedEffect(state.toast) {
        val toast = state.toast ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(toast)
        viewModel.clearToast()
    }

    // One tint taken from the selected tier, shared by the pay button, section headers,
    // invite-code action and perk grid, so they change colour together when the tier changes.
    val tIk = tierInk(state.selectedTier)

    Scaffold(
        modifier = modifier,
        topBar = { MemberTopBar(onBack = onBack, colors = c) },
        bottomBar = {
            MemberPayBar(tIk, viewModel, activity, payment, memberState, onAgreement, paymentState)
        },
        snackbarHost = { androidx.compose.material3.SnackbarHost(snackbarHostState) },
        containerColor = c.bgPlain,
    ) { inner ->
        Column(modifier = Modifier.fillMaxSize().padding(inner)) {
            // Column scope is only the outer container; scrolling and padding are applied inside
            // memberScrollBody.
            memberScrollBody(
                state = state,
                tIk = tIk,
                viewModel = viewModel,
                payment = payment,
                pay = pay,
                onCompare = onCompare,
            )
        }
    }
}

/**
 * Passed as the third argument of PaymentViewModel.pay, so every purchase from this screen is
 * requested as yearly; the price texts likewise show "/年".
 */
private const val TIER_YEARLY = "yearly"

@Composable
internal fun MemberCenterSnackbar(state: SnackbarHostState) {
    // Thin wrapper that shows whatever snackbars are queued on the given host state.
    SnackbarHost(hostState = state)
}

@Composable
internal fun MemberTopBar(onBack: () -> Unit, colors: DsColors) {
    // The back icon uses the theme ink colour because the bar container is the same bgPlain as the
    // screen.
    TopAppBar(
        title = { Text("会员中心") },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(painterResource(R.drawable.ic_arrow_back), "返回", tint = colors.ink)
            }
        },
        colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = colors.bgPlain,
            ),
    )
}

@Composable
internal fun MemberPayBar(
    tint: Color,
    viewModel: MemberViewModel,
    activity: android.app.Activity?,
    paymentViewModel: PaymentViewModel,
    memberState: State<MemberViewModel.State>,
    onAgreement: ((AgreementKind) -> Unit)?,
    paymentState: State<PaymentViewModel.State>,
) {
    // Read here for the label and price; the click lambda below reads memberState again so it does
    // not capture this snapshot.
    val state = memberState.value
    val phase = paymentState.value.phase
    val priceText = viewModel.displayPriceText(state.selectedTier)
    // The lambda is remembered on the holder, not its value, so it survives tier or invite changes
    // yet still sends the tier and invite code id current at click time.
    val onPay =
        remember(activity, paymentViewModel, memberState) {
            {
                // Without an Activity the click is silently ignored and the phase stays as it was.
                if (activity != null) {
                    paymentViewModel.pay(
                        activity,
                        memberState.value.selectedTier,
                        TIER_YEARLY,
                        memberState.value.inviteCodeId,
                    )
                }
            }
        }
    // Only this split is shared: MemberPayBar resolves the ViewModels and BottomPayBar renders
    // from plain values.
    BottomPayBar(state, phase, tint, priceText, onPay, onAgreement)
}

// Selectable card for one membership tier: tier name, yearly price, badge and feature list.
@Composable
private fun TierCard(
    pitch: TierPitch,
    selected: Boolean,
    priceText: String,
    price: Double,
    loading: Boolean,
    onClick: () -> Unit,
) {
    val c = DsTheme.colors
    // The colour comes from the card's own code, not the selection, so each card keeps its tier
    // colour whether selected or not.
    val tierInk = tierInk(pitch.code)
    val onTierInk = onTierInk()

    // fillMaxHeight relies on the IntrinsicSize.Max row in memberScrollBody so both cards match
    // the taller one. clip comes before border and clickable so the ripple stays inside the
    // rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .clip(RoundedCornerShape(DsRadius.card))
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) tierInk else c.line,
                shape = RoundedCornerShape(DsRadius.card),
            )
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── 顶部等级色头部 ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(tierInk)
                .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decorative, so it has no content description; the tier name follows as text.
            Icon(
                painter = painterResource(R.drawable.ic_crown),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = onTierInk,
            )
            Text(
                text = pitch.code.uppercase(),
                color = onTierInk,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleMedium,
            )
            // The weighted empty Box pushes the selection indicator to the far end of the header.
            Box(Modifier.weight(1f))
            // Doubles as the accessibility label, so screen readers announce the selection state
            // rather than an icon name.
            val indicator = if (selected) "已选中" else "未选中"
            Icon(
                painter = painterResource(
                    if (selected) R.drawable.ic_check_circle_filled else R.drawable.ic_circle,
                ),
                contentDescription = indicator,
                modifier = Modifier.size(22.dp),
                tint = if (selected) onTierInk else onTierInk.copy(alpha = 0.55f),
            )
        }
        // ── 底部正文 ──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(c.sur)
                .padding(DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.row),
        ) {
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start,
            ) {
                // While prices load, placeholder draws the skeleton colour over the text so an
                // unloaded price is not shown as real.
                Text(
                    text = priceText,
                    modifier = Modifier.placeholder(loading, c.skeleton),
                    color = tierInk,
                    maxLines = 1,
                    style = DsText.stat,
                )
                Text(
                    text = "/年",
                    modifier = Modifier.padding(start = 1.dp, bottom = 3.dp),
                    color = c.ink3,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Empty result means no badge; see badgeText for when that happens.
            val badge = badgeText(pitch, price)
            if (badge.isNotEmpty()) {
                Text(
                    text = badge,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(tierInk.copy(alpha = 0.12f))
                        .padding(horizontal = DsSpace.row, vertical = 2.dp),
                    color = tierInk,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
                horizontalAlignment = Alignment.Start,
            ) {
                // One check-icon row per feature string; the icon is padded 2dp down to line up
                // with the first text line.
                pitch.features.forEach { feature ->
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_check_circle),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(top = 2.dp)
                                .size(14.dp),
                            tint = tierInk,
                        )
                        Text(
                            text = feature,
                            color = c.ink2,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A fixed pitch badge always wins. Otherwise a zero or negative price yields "" so no chip is
 * drawn, and a positive yearly price becomes a per-day figure with one decimal. For example, 298 /
 * 365 ≈ 0.816 formats as "每天仅需 ¥0.8". Locale.CHINA keeps the decimal separator a dot.
 */
private fun badgeText(pitch: TierPitch, price: Double): String = when {
    pitch.badge != null -> pitch.badge
    price <= 0 -> ""
    else -> "每天仅需 ¥${"%.1f".format(Locale.CHINA, price / 365.0)}"
}

@Composable
private fun InviteCodeSection(
    state: MemberViewModel.State,
    tint: Color,
    onCodeChange: (String) -> Unit,
    onAction: () -> Unit,
) {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        MemberSectionHeader("邀请码", tint = tint)
        // 输入框 + 右侧操作按钮（已生效 → 解绑；否则 → 使用）。
        // 圆角一律 = DsRadius.field（= 输入框容器），整块同形。
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        ) {
            // Disabled once the code is valid, so a bound code cannot be edited; the user must
            // unbind first.
            TextField(
                value = state.inviteCode,
                onValueChange = onCodeChange,
                modifier = Modifier.weight(1f).dsFocusRing(),
                singleLine = true,
                enabled = !state.inviteValid,
                placeholder = { Text("输入邀请码", color = colors.ink3) },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                shape = RoundedCornerShape(DsRadius.field),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = colors.sur2,
                    unfocusedContainerColor = colors.sur2,
                    disabledContainerColor = colors.sur2,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                ),
            )
            val action = if (state.inviteValid) "解绑" else "使用"
            // Blocked while verifying. A valid code can always be unbound, while an unverified one
            // needs non-blank text, so "  " leaves "使用" disabled.
            val actionEnabled = !state.verifyingCode && (state.inviteValid || state.inviteCode.isNotBlank())
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(DsRadius.field))
                    .background(when {
                        state.verifyingCode -> colors.neutralFill
                        actionEnabled -> (if (state.inviteValid) colors.coral else tint).copy(alpha = 0.12f)
                        else -> colors.neutralFill
                    })
                    .clickable(enabled = actionEnabled, onClick = onAction)
                    .heightIn(min = 56.dp)
                    .width(76.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The spinner replaces the label during verification; its colour follows the
                // action that is running.
                if (state.verifyingCode) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = if (state.inviteValid) colors.coral else tint,
                    )
                } else {
                    Text(
                        action,
                        color = when {
                            actionEnabled -> if (state.inviteValid) colors.coral else tint
                            else -> colors.ink3
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

@Composable
private fun NoticeSection(tint: Color) {
    val c = DsTheme.colors
    Column(
        Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        MemberSectionHeader("购买须知", tint)
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
            NOTICES.forEach { n ->
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
                ) {
                    // A 3dp dot pushed 7dp down so it sits beside the first line of a wrapped
                    // notice.
                    Box(
                        Modifier.padding(top = 7.dp).size(3.dp)
                            .clip(CircleShape).background(c.ink3)
                    )
                    Text(
                        n,
                        style = MaterialTheme.typography.bodySmall,
                        color = c.ink2,
                    )
                }
            }
        }
    }
}

/** 底部支付区。 */
@Composable
private fun BottomPayBar(
    ui: MemberViewModel.State,
    phase: PaymentViewModel.Phase,
    tint: Color,
    priceText: String,
    onPay: () -> Unit,
    onAgreement: ((AgreementKind) -> Unit)?,
) {
    val c = DsTheme.colors
    Column(
        Modifier.fillMaxWidth().background(c.sur).navigationBarsPadding()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PhaseLine(phase)

        // The button stays disabled until prices load without error, so the price label never
        // offers an unloaded or failed price.
        val priceOk = !ui.loadingPrices && ui.priceError == null
        DsPrimaryButton(
            text = when {
                phase is PaymentViewModel.Phase.Failed -> "重试"
                phase == PaymentViewModel.Phase.Idle -> "订阅 · $priceText / 年"
                phase == PaymentViewModel.Phase.Pending ||
                    phase == PaymentViewModel.Phase.Succeeded -> "已提交"
                else -> "处理中…"
            },
            onClick = onPay,
            enabled = priceOk && (phase == PaymentViewModel.Phase.Idle ||
                phase is PaymentViewModel.Phase.Failed),
            containerColor = tint,
        )

        // Links go to onAgreement when it is given, otherwise to an external viewer.
        AgreementNote(onAgreement)
    }
}

/** 把支付阶段映射为一行状态提示（Idle 时不渲染）。 */
@Composable
private fun PhaseLine(phase: PaymentViewModel.Phase) {
    val extra = DsTheme.colors
    val (text, color) = when (phase) {
        // Returning from the composable renders nothing, so the Idle bar has no status line.
        PaymentViewModel.Phase.Idle -> return
        PaymentViewModel.Phase.Confirming -> "正在创建订单…" to extra.ink2
        PaymentViewModel.Phase.Paying -> "等待支付结果…" to extra.ink2
        PaymentViewModel.Phase.Polling -> "支付已提交，正在确认到账…" to extra.ink2
        PaymentViewModel.Phase.Succeeded -> "支付成功，权益已开通" to extra.ink2
        PaymentViewModel.Phase.Pending -> "支付已提交，权益正在到账。稍后可在「我的订单」查看结果。" to extra.ink2
        is PaymentViewModel.Phase.Failed -> phase.message to extra.coral
    }
    Text(
        text = text, style = MaterialTheme.typography.bodySmall, color = color,
        textAlign = TextAlign.Center,
    )
}

/** 订阅协议说明：《会员服务协议》与《隐私政策》可点击；未提供回调时用系统浏览器打开。 */
@Composable
private fun AgreementNote(onAgreement: ((AgreementKind) -> Unit)?) {
    val extra = DsTheme.colors
    val context = LocalContext.current
    // 协议链接使用 ph 色。
    val linkColor = extra.ph
    // Supplying this listener replaces Compose's default URL opening for both links below.
    val open = object : LinkInteractionListener {
        override fun onClick(link: LinkAnnotation) {
            // Annotations that are not Url links are ignored.
            val url = (link as? LinkAnnotation.Url)?.url ?: return
            // Maps the clicked URL back to its AgreementKind; a URL matching no entry does
            // nothing.
            val kind = AgreementKind.entries.firstOrNull { it.url == url } ?: return
            // runCatching swallows a failed startActivity, for example when no app can handle the
            // URL, so a tap cannot crash the screen.
            if (onAgreement != null) onAgreement(kind)
            else runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
    }
    val text = buildAnnotatedString {
        append("订阅即同意")
        // Each link uses a kind's own url, so the lookup in the listener finds that same kind
        // again.
        withLink(LinkAnnotation.Url(AgreementKind.SUBSCRIPTION.url, TextLinkStyles(SpanStyle(color = linkColor)), open)) { append("《会员服务协议》") }
        append("和")
        withLink(LinkAnnotation.Url(AgreementKind.PRIVACY.url, TextLinkStyles(SpanStyle(color = linkColor)), open)) { append("《隐私政策》") }
    }
    Text(text = text, style = MaterialTheme.typography.labelSmall, color = extra.ink3, textAlign = TextAlign.Center)
}

/** 会员页滚动区：档位卡（两档并排）、邀请码（开启时）、支付方式、所选档位权益、购买须知。 */
@Composable
private fun memberScrollBody(
    state: MemberViewModel.State,
    tIk: Color,
    viewModel: MemberViewModel,
    payment: PaymentViewModel,
    pay: PaymentViewModel.State,
    onCompare: (String) -> Unit,
) {
    // verticalScroll comes before padding so the vertical padding scrolls with the content instead
    // of staying fixed.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.section),
    ) {
        // IntrinsicSize.Max lets the two fillMaxHeight cards take the height of the taller one.
        Row(
            Modifier.fillMaxWidth().height(IntrinsicSize.Max).padding(horizontal = DsSpace.margin),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            // Each card gets weight 1f, so the two tiers share the row width equally.
            PITCHES.forEach { pitch ->
                Box(Modifier.weight(1f)) {
                    TierCard(
                        pitch = pitch,
                        selected = state.selectedTier == pitch.code,
                        priceText = viewModel.displayPriceText(pitch.code),
                        price = viewModel.displayPrice(pitch.code),
                        loading = state.loadingPrices,
                        onClick = { viewModel.selectTier(pitch.code) },
                    )
                }
            }
        }
        // 价格加载失败：说明 + 重试（不可重试的错误只给说明）。
        state.priceError?.let { e ->
            Text(
                if (e.isRetryable) "${e.oneLine} · 点击重试" else e.oneLine,
                modifier = Modifier.padding(horizontal = DsSpace.margin)
                    .clickable(enabled = e.isRetryable, onClick = viewModel::loadPrices),
                color = DsTheme.colors.coral,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Shown only when the flag is exactly true, so any other value hides the invite section.
        if (state.inviteCodeEnabled == true) {
            // Edits and the use/unbind tap go straight to MemberViewModel, which decides which
            // action applies.
            InviteCodeSection(state, tIk, viewModel::setInviteCode, viewModel::inviteAction)
        }
        Column(
            Modifier.padding(horizontal = DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            MemberSectionHeader("选择支付方式", tIk)
            // 结账进行中不可换渠道：仅 Idle / Failed 可选。
            PaymentChannelPicker(
                selected = pay.channel,
                onSelect = payment::selectChannel,
                enabled = pay.phase == PaymentViewModel.Phase.Idle || pay.phase is PaymentViewModel.Phase.Failed,
            )
        }
        Column(
            Modifier.padding(horizontal = DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            // The header follows the selection, for example "svip" becomes "SVIP 权益". The compare
            // action passes the tier selected at click time.
            MemberSectionHeader(
                "${state.selectedTier.uppercase(Locale.ROOT)} 权益",
                tIk,
                actionLabel = "权益对比",
                onAction = { onCompare(state.selectedTier) },
            )
            // The perk grid and the header both follow state.selectedTier, so switching cards
            // changes them together.
            TierPerkGrid(tier = state.selectedTier, tint = tIk)
        }
        // Last in the scroll column, below the perks.
        NoticeSection(tIk)
    }
}
