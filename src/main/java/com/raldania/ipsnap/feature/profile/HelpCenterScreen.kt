/*
 * Builds a help screen: a scaffold with a back-arrow app bar holds a lazy column of a welcome
 * card, a questions section, a tutorials section and a contact card. Question and tutorial entries
 * are FaqEntry pairs, each drawn by FaqRow, which keeps its own expanded flag and animates a
 * chevron and the answer text from it. Contact rows take an optional click handler. The mail and
 * web rows pass a URI to openLink, while the hours row has no handler and so cannot be clicked.
 */
package com.raldania.ipsnap.feature.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Internal rather than private, so other code in the module can read these entries; FaqRow shows
 * entry.question as the tappable line and entry.answer as the hidden body.
 */
internal val FAQS = listOf(
    FaqEntry(
        "如何搜索专利？",
        "在首页搜索框输入专利名称、申请号、公开号或专利权人即可搜索。支持模糊搜索和精确搜索，搜索结果可按专利类型、法律状态、年份等进行筛选。",
    ),
    FaqEntry(
        "如何收藏专利？",
        "在专利详情页点击右上角图标即可收藏关注。可以在「关注」中查看和管理。",
    ),
    FaqEntry(
        "如何联系我们？",
        "您可以通过意见反馈功能联系我们，或发送邮件至 support@helpdesk.example，我们会在1-2个工作日内回复。",
    ),
)

@Composable
fun HelpCenterScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = DsTheme.colors
    // Read here during composition so the contact click lambdas below can capture it, since a
    // CompositionLocal cannot be read inside a plain click callback.
    val context = LocalContext.current
    Scaffold(
        modifier = modifier,
        containerColor = c.bg,
        topBar = {
            TopAppBar(
                title = { appBarTitle() },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = c.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = c.bg,
                ),
            )
        },
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            contentPadding = PaddingValues(bottom = DsSpace.section),
        ) {
            // Each section is a separate lazy item, laid out in this fixed order: welcome,
            // questions, tutorials, contacts.
            item { WelcomeCard() }
            item { FaqSection() }
            item { TutorialSection() }
            item {
                GroupCard {
                    ContactRow("邮箱", R.drawable.ic_mail, "support@helpdesk.example") {
                        openLink(context, "mailto:support@helpdesk.example")
                    }
                    ContactRow("官网", R.drawable.ic_globe, "www.vendor.example") {
                        openLink(context, "https://www.vendor.example")
                    }
                    // A null onClick leaves this row without a click modifier and colours its
                    // value with c.ink3 instead of c.ph.
                    ContactRow("服务时间", R.drawable.ic_headset, "工作日 9:00-18:00", null)
                }
            }
        }
    }
}

// Failures (e.g. no app to handle the link) are ignored.
private fun openLink(context: Context, url: String) {
    // The URI scheme, mailto or https here, decides which installed app can take the ACTION_VIEW
    // intent; if none can, startActivity throws and runCatching discards the result.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

@Composable
internal fun FaqRow(entry: FaqEntry) {
    val c = DsTheme.colors
    // Plain remember, not rememberSaveable, so each row starts collapsed and loses its open state
    // when it leaves composition, for example after scrolling out of the lazy list or on a
    // configuration change.
    var expanded by remember { mutableStateOf(false) }
    // Animates between 0 and 90 degrees: collapsed, the right-pointing chevron stays as drawn, and
    // expanded, it turns a quarter turn clockwise to point down.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 90f else 0f,
        label = "faqChevron",
    )
    // clickable comes before padding in the chain, so the padded area around the text also toggles
    // the row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { expanded = !expanded }
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            Text(
                text = entry.question,
                style = MaterialTheme.typography.bodyLarge,
                color = c.ink,
                modifier = Modifier.weight(1f),
            )
            Icon(
                painter = painterResource(R.drawable.ic_chevron_right),
                contentDescription = null,
                tint = c.ph,
                modifier = Modifier
                    .size(18.dp)
                    .rotate(chevronRotation),
            )
        }
        // The answer is composed only while expanded, and in a Column it fades and expands
        // vertically in and out by default.
        AnimatedVisibility(visible = expanded) {
            Text(
                text = entry.answer,
                style = MaterialTheme.typography.bodyLarge.copy(
                    lineHeight = (MaterialTheme.typography.bodyLarge.lineHeight.value + 4f).sp,
                ),
                color = c.ink2,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = DsSpace.block),
            )
        }
    }
}

@Composable
private fun ContactRow(
    title: String,
    icon: Int,
    value: String,
    onClick: (() -> Unit)?,
) {
    val c = DsTheme.colors
    // Without a handler the row gets the empty Modifier, so no ripple or click semantics are
    // added.
    val clickModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(clickModifier)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            tint = c.ph,
            modifier = Modifier.width(DsSize.settingsRowIcon),
        )
        Text(title, style = MaterialTheme.typography.bodyLarge, color = c.ink)
        // The weighted spacer pushes the value text to the end of the row.
        Spacer(Modifier.weight(1f))
        Text(
            text = value,
            style = MaterialTheme.typography.bodyLarge,
            color = if (onClick != null) c.ph else c.ink3,
        )
    }
}

/**
 * Tutorials reuse FaqEntry so TutorialSection can draw them with the same expandable FaqRow.
 */
private val TUTORIALS = listOf(
    FaqEntry(
        "如何盯防竞争对手？",
        "在「关注」中点击「添加主体」，搜索并选择企业后即可加入盯防。对手有新专利、权属或法律状态变化时，会出现在首页「监防动态」中。",
    ),
    FaqEntry(
        "如何生成评估报告？",
        "在首页选择「专利评估」或「科创分析」，输入专利号或企业名称，确认后生成报告。生成完成的报告可在「我的」-「我的报告」中查看。",
    ),
    FaqEntry(
        "如何使用知小信 AI 助手？",
        "点击底部中间的 AI 按钮，用自然语言提问即可，例如「某企业近三年的发明专利趋势」。",
    ),
)

@Composable
private fun appBarTitle() = ComposableSingletons.HelpCenterScreen.`lambda$_1948135659`()

/** 顶部欢迎卡：图标 + 问候 + 说明。 */
@Composable
private fun WelcomeCard() {
    val c = DsTheme.colors
    // The first padding is applied before clip and background, so it acts as a margin outside the
    // card; the second padding insets the icon and text inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur)
            .padding(DsSpace.margin),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_question_circle),
            contentDescription = null,
            tint = c.ph,
            modifier = Modifier.size(32.dp),
        )
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
            Text("您好，需要什么帮助？", style = MaterialTheme.typography.titleMedium, color = c.ink)
            Text(
                "这里有常见问题与使用教程，也可以直接联系我们。",
                style = MaterialTheme.typography.bodySmall,
                color = c.ink2,
            )
        }
    }
}

/** 常见问题：分组标题 + 可展开的问答卡。 */
@Composable
private fun FaqSection() {
    Column {
        GroupHeader("常见问题")
        // Unlike TutorialSection, this card gets a prebuilt shared composable lambda as its
        // content instead of an inline block.
        GroupCard(ComposableSingletons.HelpCenterScreen.`lambda$_283056970`)
    }
}

/** 使用教程：与常见问题同样的可展开行。 */
@Composable
private fun TutorialSection() {
    Column {
        GroupHeader("使用教程")
        // Each row keeps its own expanded state, so several answers can be open at once.
        GroupCard { TUTORIALS.forEach { FaqRow(it) } }
    }
}
