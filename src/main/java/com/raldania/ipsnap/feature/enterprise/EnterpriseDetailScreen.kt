/*
 * Renders an enterprise detail page with Jetpack Compose and sends each tap either to a navigation
 * callback or to one of two dialogs. The main composable collects the session state and the view
 * model's detail state, and builds an enterprise reference from the name and the optional credit
 * code. It keeps local dialog state: gate kind, feature label, slot count, period and follow
 * error. The follow and entry handlers write that state and the dialogs read it. Following checks
 * login, then runs a pre-check through the view model, then toggles asynchronously, and the
 * outcome may reopen the gate dialog or show an error. IdentityBlock, EntryRow and GroupTitle are
 * stateless pieces that draw the card, the tappable rows and the section headings.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.enterprise.EnterpriseDetailViewModel.FollowOutcome
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlinx.coroutines.launch

/**
 * Enterprise detail screen: an app bar with back arrow, an identity card,
 * a full-width follow button, and section cards that lead into the
 * analytics flows.
 */
@Composable
internal fun EnterpriseDetailScreen(
    orgName: String,
    session: Session,
    onBack: () -> Unit,
    onReportLanding: (org: String) -> Unit,
    onTalents: (org: String) -> Unit,
    onBenchmark: (org: String) -> Unit,
    onPatents: (org: String) -> Unit,
    onLogin: () -> Unit,
    onUpgrade: () -> Unit,
    onManageWatch: () -> Unit,
    creditCode: String? = null,
    modifier: Modifier = Modifier,
    viewModel: EnterpriseDetailViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    val sessionState by session.state.collectAsStateWithLifecycle()
    val detail by viewModel.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on both inputs, so the reference is rebuilt only when the name or the credit code
    // changes. The same instance drives the followed check, the toggle call and the credit code
    // shown in the identity card.
    val ref = remember(orgName, creditCode) { EnterpriseRef.of(orgName, creditCode) }
    // Recomputed on every recomposition from the view model state, so the button label, the badge
    // and the hint text switch as soon as the detail state reports a change.
    val following = detail.isFollowed(ref)

    // A non-null gate shows the member dialog. The three fields below it are always written just
    // before gate is set, so the dialog reads a matching feature, slot count and period.
    var gate by remember { mutableStateOf<MemberGateKind?>(null) }
    var gateFeature by remember { mutableStateOf("") }
    var gateSlots by remember { mutableStateOf<Int?>(null) }
    var gatePeriod by remember { mutableStateOf<String?>(null) }
    // A non-null value shows the failure alert. Both the dismiss request and the confirm button
    // set it back to null.
    var followError by remember { mutableStateOf<String?>(null) }

    // Keyed on the login flag, so this runs on first composition and again whenever the flag
    // changes. It reloads only when the flag is true. For example, coming back from the login flow
    // with isLoggedIn true triggers one reload, while logging out triggers none.
    LaunchedEffect(sessionState.isLoggedIn) {
        if (sessionState.isLoggedIn) viewModel.reload()
    }

    // Only a logged-in user who fails session.can(code) is stopped. Logged-out users pass straight
    // through to go(). Slots and period are cleared so that values left by an earlier follow gate
    // don't show up in the NOT_ENTITLED dialog.
    fun enterFeature(code: String, name: String, go: () -> Unit) {
        val loggedIn = sessionState.isLoggedIn
        if (loggedIn && !session.can(code)) {
            gateFeature = name
            gateSlots = null
            gatePeriod = null
            gate = MemberGateKind.NOT_ENTITLED
        } else {
            go()
        }
    }

    // The order matters. Login comes first, then the synchronous slot or entitlement pre-check
    // (only when starting to follow), then the suspend toggle. Unfollowing skips the pre-check and
    // goes straight to the toggle.
    fun tapFollow() {
        if (!sessionState.isLoggedIn) {
            onLogin()
            return
        }
        if (!following) {
            // A null result means following is allowed. Any other value is the gate kind to show,
            // and the toggle is not attempted.
            val denied = viewModel.watchGate(session)
            if (denied != null) {
                gateFeature = "主体盯防"
                // The slot limit from the view model is shown as the dialog's maximum for the
                // pre-check case.
                gateSlots = viewModel.slotLimit()
                gatePeriod = null
                gate = denied
                return
            }
        }
        // Launched in the composition's scope, so the toggle is cancelled if the screen leaves
        // composition before it finishes.
        scope.launch {
            when (val outcome = viewModel.toggleFollow(ref)) {
                is FollowOutcome.Done -> Unit
                is FollowOutcome.Blocked -> {
                    gateFeature = "主体盯防"
                    // Prefers the maximum reported by the blocked outcome and falls back to the
                    // view model's slot limit when the outcome carries none.
                    gateSlots = outcome.max ?: viewModel.slotLimit()
                    gatePeriod = outcome.period
                    gate = outcome.kind
                }
                is FollowOutcome.Failed -> followError = outcome.text
            }
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = orgName.ifEmpty { "企业详情" },
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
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
        LazyColumn(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
            contentPadding = PaddingValues(vertical = DsSpace.margin),
        ) {
            // Receives ref.creditCode rather than the raw parameter, so the card shows whatever
            // value EnterpriseRef.of kept.
            item {
                IdentityBlock(
                    orgName = orgName,
                    creditCode = ref.creditCode,
                    following = following,
                )
            }

            item {
                Column(
                    modifier = Modifier.padding(horizontal = DsSpace.margin),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
                ) {
                    // Disabled while a request is busy, when a spinner is also shown, and when the
                    // reference is empty. Passing null colors when not following leaves the
                    // button's default colors in place.
                    DsPrimaryButton(
                        text = if (following) "已关注" else "关注该主体",
                        onClick = ::tapFollow,
                        enabled = !detail.busy && !ref.isEmpty,
                        loading = detail.busy,
                        icon = R.drawable.ic_target,
                        containerColor = if (following) colors.neutralFill else null,
                        contentColor = if (following) colors.ink2 else null,
                    )
                    // The push-notification hint appears only before the user follows.
                    if (!following) {
                        Text(
                            text = "关注后，该主体的专利动态会推送给你。",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.ink3,
                        )
                    }
                }
            }

            item { GroupTitle("深度分析") }

            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = DsSpace.margin)
                        .clip(RoundedCornerShape(DsRadius.field))
                        .background(colors.sur),
                ) {
                    // The report entry navigates without an entitlement check, unlike the two rows
                    // below it.
                    EntryRow(
                        title = "科创评估",
                        subtitle = "生成该主体的科创能力分析报告",
                        icon = R.drawable.ic_trending_up,
                        onClick = { onReportLanding(orgName) },
                    )
                    // The feature code string is what enterFeature passes to session.can. The
                    // second argument is only the label shown in the gate dialog.
                    EntryRow(
                        title = "发明人榜",
                        subtitle = "核心发明人及其科创能力排名",
                        icon = R.drawable.ic_groups,
                        onClick = {
                            enterFeature("enterprise:talents", "发明人榜") { onTalents(orgName) }
                        },
                    )
                    EntryRow(
                        title = "战力对标",
                        subtitle = "与 2–3 家对手逐项对峙",
                        icon = R.drawable.ic_hub,
                        onClick = {
                            enterFeature("enterprise:benchmark", "战力对标") { onBenchmark(orgName) }
                        },
                    )
                }
            }

            item { GroupTitle("专利检索") }

            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = DsSpace.margin)
                        .clip(RoundedCornerShape(DsRadius.field))
                        .background(colors.sur),
                ) {
                    // Patent search also navigates without an entitlement check.
                    EntryRow(
                        title = "专利列表",
                        subtitle = "以该主体为专利权人检索",
                        icon = R.drawable.ic_search,
                        onClick = { onPatents(orgName) },
                    )
                }
            }
        }
    }

    // Drawn after the Scaffold, so it overlays the page. The tier falls back to "free" when the
    // session has no snapshot. A manage action is offered only for SLOTS_FULL, and it leads to
    // onManageWatch.
    gate?.let { kind ->
        val live = sessionState
        MemberGateDialog(
            kind = kind,
            feature = gateFeature,
            max = gateSlots,
            tier = live.snapshot?.tier ?: "free",
            onUpgrade = onUpgrade,
            onDismiss = { gate = null },
            onManage = if (kind == MemberGateKind.SLOTS_FULL) onManageWatch else null,
            period = gatePeriod,
        )
    }

    // Shows the text from a Failed outcome. No retry is offered here, so the user must tap follow
    // again.
    followError?.let { message ->
        AlertDialog(
            onDismissRequest = { followError = null },
            confirmButton = {
                TextButton(onClick = { followError = null }) { Text("知道了") }
            },
            title = { Text("关注失败") },
            text = {
                Text(message, color = colors.ink2)
            },
        )
    }
}

/**
 * Shows the name in up to three bold lines, or "--" when the name is empty. The credit code is
 * shown as selectable text only when it is non-null. A small followed badge is added on the right
 * while following is true.
 */
@Composable
private fun IdentityBlock(
    orgName: String,
    creditCode: String?,
    following: Boolean,
) {
    val colors = DsTheme.colors
    // Modifier order matters here. The outer horizontal padding comes before clip and background,
    // so the card is inset from the screen edges. The padding after background pads the content
    // inside the card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            .padding(DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weight of 1 lets the text column take the remaining width, so the badge keeps its
        // natural size and long names wrap instead of pushing the badge off screen.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            Text(
                text = orgName.ifEmpty { "--" },
                style = MaterialTheme.typography.titleMedium,
                color = colors.ink,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.Bold,
            )
            if (creditCode != null) {
                SelectionContainer {
                    Text(
                        text = creditCode,
                        style = DsText.identifier,
                        color = colors.ink2,
                    )
                }
            }
        }
        if (following) {
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(DsRadius.tag))
                    .background(colors.accentSoft)
                    .padding(horizontal = DsSpace.snug, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(5.dp)
                        .clip(CircleShape)
                        .background(colors.ph),
                )
                Text(
                    text = "已关注",
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.ph,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Draws one tappable row with a leading icon, a title, a subtitle of up to two lines and a
 * trailing chevron. The row fills the width of its parent section card.
 */
@Composable
private fun EntryRow(
    title: String,
    subtitle: String,
    icon: Int,
    onClick: () -> Unit,
) {
    val colors = DsTheme.colors
    // clickable is applied before padding, so the touch area and ripple cover the padded region.
    // The minimum height keeps a 44 dp touch target even with short text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .defaultMinSize(minHeight = 44.dp)
            .padding(DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both icons have a null content description because the title text already labels the row
        // for accessibility.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            tint = colors.ink3,
            modifier = Modifier.size(DsSize.settingsRowIcon),
        )
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                color = colors.ink,
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = colors.ink3,
                maxLines = 2,
            )
        }
        Icon(
            painter = painterResource(R.drawable.ic_chevron_right),
            contentDescription = null,
            tint = colors.ink3,
            modifier = Modifier.size(18.dp),
        )
    }
}

/**
 * Section heading text, inset from the start by the same margin as the cards below it so the text
 * lines up with their edges.
 */
@Composable
internal fun GroupTitle(text: String) {
    val colors = DsTheme.colors
    Text(
        text = text,
        style = MaterialTheme.typography.labelMedium,
        color = colors.ink3,
        modifier = Modifier.padding(start = DsSpace.margin),
    )
}
