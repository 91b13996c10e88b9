/*
 * Renders an enterprise's inventor ranking from the view model's state and the session's
 * membership tier. Loading starts from a LaunchedEffect keyed on orgName, and the retry action
 * starts it again with that same orgName. A fixed-priority `when` picks exactly one body: skeleton
 * rows, an upgrade gate, a failure message, an empty note, or the scored list. TalentRow draws
 * both the real rows and the skeleton rows, so the skeleton has the same layout as the content.
 * The three private state composables each centre a column inside the full box.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.generated.model.EnterpriseTalent
import com.raldania.ipsnap.ui.components.MemberUpgradeButton
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder
import com.raldania.ipsnap.ui.theme.shimmer
import kotlin.math.roundToInt

/** 骨架行占位数据：加载中按此渲染带光效的行。 */
internal val PLACEHOLDER_TALENT = EnterpriseTalent(
    rank = 1,
    name = "发明人姓名",
    patentCount = 42.0,
    citations = 128.0,
    activity = 0.6,
    score = 88.0,
)

/**
 * 企业发明人榜：加载、门控、失败、空态与评分列表。
 */
@Composable
fun TalentsScreen(
    orgName: String,
    session: Session,
    onBack: () -> Unit,
    onUpgrade: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: TalentsViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // Both flows are collected with lifecycle awareness, so the screen recomposes whenever the
    // view model state or the session state changes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The tier is read only when the upgrade gate is shown.
    val tier by session.state.collectAsStateWithLifecycle()

    // Keying the effect on orgName runs load on first composition and again whenever orgName
    // changes. Recomposing with the same name does not reload.
    LaunchedEffect(orgName) { viewModel.load(orgName) }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("发明人榜") },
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
        Box(Modifier.padding(inner).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The order of the branches sets priority. Loading wins over any stale failure or
            // items. An upgradable failure shows the upgrade CTA instead of its text. The empty
            // note appears only when there is no failure. The gate falls back to tier "free" when
            // the session has no snapshot. `failure!!` is repeated because `state` is a delegated
            // property, which Kotlin cannot smart-cast.
            when {
                // 骨架屏
                state.loading -> LazyColumn(
                    contentPadding = PaddingValues(DsSpace.margin),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
                ) {
                    // Eight identical rows are drawn from the rank-1 placeholder with redact =
                    // true, so the placeholder modifiers mask their text while the row shapes stay
                    // in place.
                    items(8) { TalentRow(talent = PLACEHOLDER_TALENT, redact = true) }
                }
                // 门控态：升级 CTA
                state.failure != null && state.failure!!.upgradable ->
                    TalentsGateState(tier = tier.snapshot?.tier ?: "free", onUpgrade = onUpgrade)
                // 失败态：原因 + 可选重试
                state.failure != null -> TalentsFailureState(
                    text = state.failure!!.text,
                    actionLabel = if (state.failure!!.retryable) "重试" else null,
                    onAction = { viewModel.load(orgName) },
                )
                // 空态
                state.items.isEmpty() -> TalentsCenterState(
                    title = "暂无发明人数据",
                    note = "该企业暂无可用的发明人评估。",
                )
                else -> {
                    LazyColumn(
                        contentPadding = PaddingValues(DsSpace.margin),
                        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
                    ) {
                        item {
                            // The count is the list size as received. Rows are shown in the list's
                            // own order, and nothing here sorts them by score.
                            Text(
                                "综合评分降序 · 共 ${state.items.size} 人",
                                color = colors.ink3,
                                style = MaterialTheme.typography.labelMedium,
                                modifier = Modifier.padding(bottom = DsSpace.tight),
                            )
                        }
                        // Each item is keyed by rank, so ranks must be unique within items,
                        // because LazyColumn rejects duplicate keys.
                        items(state.items, key = { it.rank }) { talent ->
                            TalentRow(talent = talent, redact = false)
                        }
                        item {
                            // 公开专利数据的测算结果，仅供参考。
                            Text(
                                "评分基于公开专利数据的科创能力模型测算，仅供参考。",
                                color = colors.ink3,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(top = DsSpace.block),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 发明人行：名次徽章 + 姓名 + 指标摘要 + 评分。
 * 缺失的指标跳过该项。
 */
@Composable
internal fun TalentRow(talent: EnterpriseTalent, redact: Boolean) {
    // The modifier order matters: clip comes before background, so the surface gets rounded
    // corners, and padding comes last, so the content is inset inside that surface.
    val colors = DsTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur)
            .shimmer(redact)
            .padding(DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 名次徽章：前三名 PH 实色圆点，其余 neutralFill。
        val gold = talent.rank in 1..3
        // The corner is half of the 26 dp size, so the skeleton block stays a circle.
        Box(
            Modifier
                .size(26.dp)
                .clip(CircleShape)
                .background(if (gold) colors.ph else colors.neutralFill)
                .placeholder(redact, DsSkeleton.color, corner = 13.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The rank is printed even when it lies outside 1..3. For example, rank 7 shows "7" in
            // ink3 on neutralFill.
            Text(
                "${talent.rank}",
                color = if (gold) colors.onPh else colors.ink3,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
            )
        }

        // Giving this column weight 1 makes it take all the width left over by the badge and the
        // score. Without a score, it reaches the row's end.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
            // The name is limited to one line so that every row keeps the same height.
            Text(
                talent.name,
                color = colors.ink,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                modifier = Modifier.placeholder(
                    redact,
                    DsSkeleton.color,
                    corner = DsSkeleton.corner,
                ),
            )
            // Each null metric is skipped rather than shown as zero. For example, patentCount
            // 42.0, citations null and activity 0.6 give "专利 42 · 活跃 60%". Activity is treated as
            // a fraction and scaled by 100. roundToInt throws on NaN.
            val metrics = buildList {
                talent.patentCount?.let { add("专利 ${it.roundToInt()}") }
                talent.citations?.let { add("被引 ${it.roundToInt()}") }
                talent.activity?.let { add("活跃 ${(it * 100).roundToInt()}%") }
            }.joinToString(" · ")
            // If all three metrics are null, joinToString returns "", and the second line is left
            // out instead of taking blank space.
            if (metrics.isNotEmpty()) {
                Text(
                    metrics,
                    color = colors.ink3,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    modifier = Modifier.placeholder(
                        redact,
                        DsSkeleton.color,
                        corner = DsSkeleton.corner,
                    ),
                )
            }
        }

        // A null score drops the whole score column. roundToInt rounds ties upward, so 88.4 shows
        // "88" and 88.5 shows "89".
        talent.score?.let { score ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "${score.roundToInt()}",
                    color = colors.ph,
                    style = DsText.number,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.placeholder(
                        redact,
                        DsSkeleton.color,
                        corner = DsSkeleton.corner,
                    ),
                )
                // This label has no placeholder modifier, so it stays readable in skeleton rows,
                // while the number above it is masked.
                Text("评分", color = colors.ink3, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * spacedBy with CenterVertically keeps the fixed gap between the icon, title and note and centres
 * the group as a whole in the full height.
 */
@Composable
private fun TalentsCenterState(title: String, note: String) {
    val colors = DsTheme.colors
    Column(
        Modifier.fillMaxSize().padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, so its null contentDescription hides it from accessibility
        // services.
        Icon(
            painter = painterResource(R.drawable.ic_groups),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = colors.ink3,
        )
        Text(title, color = colors.ink2, style = MaterialTheme.typography.titleSmall)
        Text(
            note,
            color = colors.ink3,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Shows the failure text and, when actionLabel is not null, a tappable label below it. The caller
 * passes a label only for retryable failures.
 */
@Composable
private fun TalentsFailureState(text: String, actionLabel: String?, onAction: () -> Unit) {
    val colors = DsTheme.colors
    Column(
        Modifier.fillMaxSize().padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text,
            color = colors.ink2,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // A null label means no action is offered, and onAction is never called.
        if (actionLabel != null) {
            // clickable is applied before padding, so the padded area around the label also
            // responds to taps.
            Text(
                actionLabel,
                color = colors.ph,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.clickable(onClick = onAction).padding(DsSpace.snug),
            )
        }
    }
}

/**
 * The gate shows a crown badge, a fixed prompt and the upgrade button. The upgrade button receives
 * the tier string as passed in, which may be the "free" fallback.
 */
@Composable
private fun TalentsGateState(tier: String, onUpgrade: () -> Unit) {
    val colors = DsTheme.colors
    Column(
        Modifier.fillMaxSize().padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The badge circle is 72 dp and the crown inside it is 30 dp, centred by the Box's
        // contentAlignment.
        Box(
            Modifier.size(72.dp).clip(CircleShape).background(colors.memberGold),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_crown_filled),
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = colors.onMemberGold,
            )
        }
        Text(
            "开通会员解锁更多功能",
            color = colors.ink,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        // compact = false asks for the button's full-size form. The button receives the onUpgrade
        // callback unchanged from the screen's caller.
        MemberUpgradeButton(tier = tier, onUpgrade = onUpgrade, compact = false)
    }
}
