/*
 * Compose screen where the user describes an idea, submits it to NoveltyCheckViewModel and sees
 * how closely existing patents resemble it. The view model's state flow drives the page, and the
 * first matching case wins: loading, then error, then result, with a hint card when none applies.
 * A result is laid out as a conclusion card, a list of similar patents keyed by pid, optional next
 * steps and a disclaimer. Tapping a hit first offers that patent to the view model's snapshots and
 * then calls onOpenPatent. The dictionaries snapshot is also collected so that dictionary changes
 * recompose the page.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.feature.chat.MarkdownText
import com.raldania.ipsnap.generated.model.NoveltyHit
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.dsFocusRing

/**
 * 查新自检页：输入想法描述，展示与已有专利的相似度结论、相似专利、下一步建议和免责声明。
 * 页面只展示相似程度，不给新颖性法律意见。
 */
@Composable
fun NoveltyCheckScreen(
    onBack: () -> Unit,
    onOpenPatent: (pid: String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: NoveltyCheckViewModel = hiltViewModel(),
) {
    // 读取 dictionaries.snapshot，词典变化时本页重组
    viewModel.dictionaries.snapshot.collectAsStateWithLifecycle().value
    // The theme colour set is read once here and reused by the top bar, the loading and error
    // cards, and each hit row through the colors parameter.
    val c = DsTheme.colors
    // Collection is lifecycle-aware, and the by delegate means each new State emission recomposes
    // the whole list.
    val s by viewModel.state.collectAsStateWithLifecycle()
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("查新自检") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(painterResource(R.drawable.ic_arrow_back), contentDescription = "返回", tint = c.ink)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg),
            )
        },
        containerColor = c.bg,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxWidth(),
            contentPadding = PaddingValues(DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
        ) {
            // 输入卡（描述输入框 + 主按钮 + 说明小字）
            item { InputCard(state = s, model = viewModel) }
            // 加载 / 失败 / 结果；三者都没有时显示提示卡
            when {
                // Branch order matters: while loading is true, the spinner replaces any earlier
                // error or result still held in state, so stale content is never shown beside the
                // spinner.
                s.loading -> item {
                    Box(Modifier.fillMaxWidth().heightIn(min = 120.dp), Alignment.Center) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = c.ph,
                                strokeWidth = 2.dp,
                            )
                            Text(
                                text = "正在比对已有专利…",
                                color = c.ink2,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
                // The double-bang is needed because s is a delegated property and cannot be
                // smart-cast; the when condition has already checked errorText for null.
                s.errorText != null -> item {
                    // 失败卡：错误文本 + 重试
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(DsSpace.margin),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                    ) {
                        Text(
                            text = s.errorText!!,
                            color = c.ink2,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Retry calls submit directly with the current text and skips the
                        // canSubmit check that gates the main button.
                        Text(
                            text = "重试",
                            color = c.ph,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.clickable { viewModel.submit() }.padding(DsSpace.snug),
                        )
                    }
                }
                s.result != null -> {
                    // Same reason as errorText: the branch condition has checked result, but s
                    // cannot be smart-cast.
                    val r = s.result!!
                    item { ConclusionCard(result = r) }
                    // 命中的相似专利列表
                    if (r.hits.isNotEmpty()) {
                        item {
                            SectionTitle("相似专利")
                        }
                        // LazyColumn requires unique keys, so each patent pid may appear only once
                        // in hits; keying by pid also keeps item state attached to its patent when
                        // the list changes.
                        items(r.hits, key = { it.patent.pid }) { hit ->
                            NoveltyHitItem(
                                hit = hit,
                                colors = c,
                                onOpen = { onOpenPatent(hit.patent.pid) },
                            )
                        }
                    }
                    // nextSteps → 圆角卡内箭头 + 文本列表
                    if (r.nextSteps.isNotEmpty()) {
                        item { SectionTitle("下一步") }
                        // The section title and the steps card are separate lazy items, so the
                        // title scrolls on its own and the card is composed as one block.
                        item {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(DsRadius.card))
                                    .background(c.sur)
                                    .padding(DsSpace.margin),
                                verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                for (step in r.nextSteps) {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        Icon(
                                            painter = painterResource(R.drawable.ic_chevron_right),
                                            contentDescription = null,
                                            modifier = Modifier.size(16.dp),
                                            tint = c.ink3,
                                        )
                                        // Each step is rendered as markdown, so formatting inside
                                        // the step strings is shown rather than printed literally.
                                        MarkdownText(step)
                                    }
                                }
                            }
                        }
                    }
                    // The disclaimer is emitted for every result, even when both hits and
                    // nextSteps are empty and only the conclusion card is above it.
                    item {
                        // 免责声明
                        MarkdownText(
                            text = r.disclaimer,
                            modifier = Modifier.padding(horizontal = DsSpace.tight),
                        )
                    }
                }
                else -> item { HintCard() }
            }
        }
    }
}

/**
 * Input card: a text field bound to state.text, the submit button and a fixed note stating that
 * this is a semantic search and not a legal novelty opinion.
 */
@Composable
private fun InputCard(
    state: NoveltyCheckViewModel.State,
    model: NoveltyCheckViewModel,
) {
    val c = DsTheme.colors
    // Submit needs at least four characters after trimming and no request in flight. For example,
    // "  ab c " trims to "ab c" (4 characters) and is allowed, "abc" is not, and a second tap
    // during loading is blocked.
    val canSubmit = state.text.trim().length >= 4 && !state.loading
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur)
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        horizontalAlignment = Alignment.Start,
    ) {
        // The field is controlled: every keystroke goes to setText, and the shown value is
        // whatever state.text holds after the view model emits it back.
        TextField(
            value = state.text,
            onValueChange = model::setText,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 96.dp, max = 180.dp)
                .dsFocusRing(),
            placeholder = { Text("描述你的想法，例如：一种用固态电解质提升锂电池能量密度的方法", color = c.ink3) },
            shape = RoundedCornerShape(DsRadius.field),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = c.sur2,
                unfocusedContainerColor = c.sur2,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
        )
        // onClick wraps submit in a lambda; the enabled flag, not the handler, enforces canSubmit.
        DsPrimaryButton(
            text = "看看有没有人做过",
            onClick = { model.submit() },
            enabled = canSubmit,
        )
        // 说明这是语义检索，不是新颖性法律意见
        Text(
            text = "语义检索，看你的想法与已有专利的相似程度 —— 不是新颖性法律意见。",
            color = c.ink3,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * 结论卡：左侧 3dp 竖条 + 结论文本，下方按需展示最高相似度（及衰减值）和该领域的专利总数。
 */
@Composable
private fun ConclusionCard(result: NoveltyCheckViewModel.Result) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur)
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.row),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            // The bar is 3dp wide with a minimum height of 16dp and sits top-aligned beside the
            // conclusion text.
            Box(Modifier.width(3.dp).heightIn(min = 16.dp).background(c.ph))
            // 结论文本按 markdown 渲染
            MarkdownText(result.conclusion)
        }
        // When relevanceTop is null the whole similarity line is left out, and relevanceBottom is
        // then never shown, since it only appears as a suffix of this line. For example, a top of
        // 87 and a bottom of 42 give "最接近的一件相似度 87/100，往下快速衰减到 42".
        result.relevanceTop?.let { top ->
            // relevanceBottom 非空时尾部接衰减值
            val decayPart = result.relevanceBottom
                ?.let { "，往下快速衰减到 ${it.toInt()}" } ?: ""
            Text(
                text = "最接近的一件相似度 ${top.toInt()}/100$decayPart",
                color = c.ink3,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The domain total is shown only when domainCount is non-null, and its digits are
        // formatted by CnNumber.exact.
        result.domainCount?.let { total ->
            Text(
                text = "这个技术领域现有约 ${CnNumber.exact(total)} 件专利。",
                color = c.ink2,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * 空态提示卡：引导用户把想法写具体。
 */
@Composable
internal fun HintCard() {
    val c = DsTheme.colors
    // Within this screen the hint appears only in the else branch: not loading, no error and no
    // result.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.row),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "把想法讲清楚",
            color = c.ink2,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = "越具体越准 —— 写清用什么方法、解决什么问题、关键在哪。",
            color = c.ink3,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
internal fun SectionTitle(text: String) {
    // The small horizontal inset lines titles up with the disclaimer, which uses the same
    // DsSpace.tight padding.
    Text(
        text,
        modifier = Modifier.padding(horizontal = DsSpace.tight),
        color = DsTheme.colors.ink,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall,
    )
}

/** 相似专利一行：专利行 + 相似度；整行点开详情。 */
@Composable
private fun NoveltyHitItem(
    hit: NoveltyHit,
    colors: DsColors,
    onOpen: () -> Unit,
    viewModel: NoveltyCheckViewModel = hiltViewModel(),
) {
    // clickable comes after clip and background, so the touch ripple is confined to the rounded
    // card shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            // 先交快照，详情页可先显示列表数据
            .clickable { viewModel.snapshots.offer(hit.patent); onOpen() },
    ) {
        // The default hiltViewModel() resolves from the current ViewModelStoreOwner, so under the
        // same owner it returns the screen's view model and shares its snapshots and dictionaries.
        PatentRow(patent = hit.patent, dict = viewModel.dictionaries)
        // A hit with null relevance shows only its patent row, with no similarity line and no
        // bottom padding below it.
        hit.relevance?.let {
            Text(
                text = "相似度 ${it.toInt()}/100",
                style = MaterialTheme.typography.bodySmall,
                color = colors.ink3,
                modifier = Modifier.padding(start = DsSpace.margin, end = DsSpace.margin, bottom = DsSpace.block),
            )
        }
    }
}
