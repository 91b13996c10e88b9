/*
 * Compose building blocks for a home feed: section headers that end in a hairline rule, news rows
 * that expand their summary when tapped, a top-rounded sheet with a bottom spacer, shimmer
 * skeletons, and a horizontal banner pager. Data comes in as the generated NewsBrief, HomeBanner
 * and NativeCardPayload models and is only read, never changed. The only local state is each
 * NewsRow's expanded flag and the carousel's pager state. BANNER_HEIGHT is shared by the carousel
 * and its skeleton, so swapping one for the other keeps the same height.
 */
package com.raldania.ipsnap.feature.home

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.compose.AsyncImage

import com.raldania.ipsnap.R
import com.raldania.ipsnap.generated.model.HomeBanner
import com.raldania.ipsnap.generated.model.NativeCardPayload
import com.raldania.ipsnap.generated.model.NewsBrief
import com.raldania.ipsnap.ui.theme.DsElevation
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.SkeletonLine
import com.raldania.ipsnap.ui.theme.placeholder
import com.raldania.ipsnap.ui.theme.shimmer

// ── Section 标题 ──────────────────────────────

@Composable
fun SectionHeader(
    title: String,
    moreLabel: String? = null,
    onMore: (() -> Unit)? = null,
    topPadding: Dp = DsSpace.section,
    badge: (@Composable () -> Unit)? = null,
) = Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    val c = DsTheme.colors
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        modifier = Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin).padding(top = topPadding, bottom = DsSpace.snug)
    ) {
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, color = c.ink)
        badge?.invoke()
        // The weighted empty Box takes all free width, which pushes the "more" button to the far
        // end of the row whatever the title length.
        Box(Modifier.weight(1f))
        // Both the label and the callback must be present; giving only one of them shows no button
        // at all.
        if (moreLabel != null && onMore != null) {
            // Clipping before clickable keeps the ripple inside the pill shape, and heightIn gives
            // the button a touch target at least 44dp tall.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable(onClick = onMore)
                    .heightIn(min = 44.dp)
                    .padding(horizontal = DsSpace.snug)
            ) {
                Text(moreLabel, style = MaterialTheme.typography.bodyMedium, color = c.ph)
                Icon(
                    painter = painterResource(R.drawable.ic_chevron_right),
                    contentDescription = null,
                    tint = c.ph,
                    modifier = Modifier.size(14.dp),
                )
            }
        }
    }
    // The rule is the Column's second child, so it always sits under the header row and uses the
    // same horizontal inset.
    SectionRule()
}

// 计数胶囊：单行文字，半透明底色。
@Composable
fun CountChip(text: String) {
    val c = DsTheme.colors
    // The pill is tinted with the text's own ph colour at 12% alpha, and its 1dp vertical padding
    // keeps the chip about as tall as one label line.
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        color = c.ph,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(c.ph.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 1.dp),
    )
}

@Composable
fun SectionRule() {
    // A 0.5dp hairline inset by DsSpace.margin, so it lines up with header text rather than
    // running to the screen edges.
    Box(Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin).height(0.5.dp).background(DsTheme.colors.line))
}

// ── 新闻行 ──

// 聚合列表行 = 主/次/辅三级靠 color，不靠字号。title titleSmall/600，摘要两行，
// 日期与渠道 bodySmall。点行展开/收起摘要。
@Composable
fun NewsRow(brief: NewsBrief, date: String? = null) {
    val c = DsTheme.colors
    // Held with remember, not rememberSaveable, so the expanded flag resets if the activity is
    // recreated.
    var expanded by remember { mutableStateOf(false) }
    // The modifier order matters: clickable comes before padding, so the whole padded row is the
    // tap area, and animateContentSize comes last so the height change is animated.
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { expanded = !expanded }
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block)
            .animateContentSize(),   // 摘要展开/收起时平滑撑开行高
    ) {
        // Title and summary are each skipped when null or empty, so a brief with neither shows
        // only the metadata row.
        if (!brief.title.isNullOrEmpty()) {
            Text(brief.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, color = c.ink)
        }
        if (!brief.summary.isNullOrEmpty()) {
            // Collapsed, the summary is cut to two lines with an ellipsis; expanded uses
            // Int.MAX_VALUE, which in practice means no line limit.
            Text(
                brief.summary,
                style = MaterialTheme.typography.bodyMedium,
                color = c.ink2,
                maxLines = if (expanded) Int.MAX_VALUE else 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(DsSpace.block)) {
            if (date != null) {
                Text(date, style = MaterialTheme.typography.bodySmall, color = c.ink3)
            }
            // A null or empty source name falls back to a fixed "unknown source" label, so this
            // line is always shown.
            Text(
                brief.name?.takeIf { it.isNotEmpty() } ?: "来源未知",
                style = MaterialTheme.typography.bodySmall,
                color = c.ink3,
            )
        }
    }
}

// ── Feed 底板 + 阴影 ──────────

@Composable
fun FeedSheet(shadow: Boolean = true, content: @Composable () -> Unit) {
    val c = DsTheme.colors
    // Only the top corners are rounded, so the sheet looks as if it rises from below and runs on
    // past the bottom of the content.
    val shape = RoundedCornerShape(topStart = DsRadius.sheet, topEnd = DsRadius.sheet, bottomStart = 0.dp, bottomEnd = 0.dp)
    // The shadow is drawn before the background with clip = false, so it can spread outside the
    // shape; the background takes the same shape, so the fill matches the shadow's outline.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = DsSpace.margin)
            .then(if (shadow) Modifier.shadow(DsElevation.cardBlur, shape, clip = false) else Modifier)
            .background(c.sur, shape),
    ) { content() }
}

// 底部垫块：高度为 page 间距加 extra。
@Composable
fun SheetTail(extra: Dp = 0.dp) {
    // For example, extra = 16.dp makes the spacer DsSpace.page plus 16dp tall; the default of 0.dp
    // gives exactly DsSpace.page.
    Box(Modifier.fillMaxWidth().height(DsSpace.page + extra))
}

// ISO 时间截取前 10 位（日期部分）；不足 10 位返回 null。
fun isoDay(raw: String?): String? =
    if (raw == null || raw.length < 10) null else raw.substring(0, 10)

@Composable
fun NewsRowSkeleton() {
    // Shimmer is applied before padding, so the sweep covers the whole padded row, just as
    // NewsRow's click area does.
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .shimmer()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
    ) {
        // The four widths follow NewsRow's layout: a title, two summary lines (full width, then
        // 86%), and a short line for date and source.
        SkeletonLine(widthFraction = 0.72f)
        SkeletonLine(widthFraction = 1f)
        SkeletonLine(widthFraction = 0.86f)
        SkeletonLine(widthFraction = 0.34f)
    }
}

// ── Banner 轮播 ──

// Banner 固定高度，骨架与轮播共用。
private val BANNER_HEIGHT = 112.dp

// 横向分页：IMAGE 铺 imageUrl 整图，NATIVE_CARD 用 payload 渐变底 + 角标/标题/副标题。
// 左右留 margin，下一张露边提示可滑；有 targetUrl 时点按外部打开。
@Composable
fun BannerCarousel(banners: List<HomeBanner>) {
    val c = DsTheme.colors
    val context = LocalContext.current
    // The page count is read from banners.size, so an empty list gives a pager with zero pages and
    // banners[i] is only asked for valid indices.
    val pager = rememberPagerState { banners.size }
    // The horizontal content padding narrows each page, so the edge of the next banner shows and
    // hints that the row can be swiped.
    HorizontalPager(
        state = pager,
        contentPadding = PaddingValues(horizontal = DsSpace.margin),
        pageSpacing = DsSpace.row,
        modifier = Modifier.fillMaxWidth().padding(top = DsSpace.margin),
    ) { i ->
        val b = banners[i]
        // An empty targetUrl is treated like null, so that banner gets no click handler.
        val url = b.targetUrl?.takeIf { it.isNotEmpty() }
        // runCatching swallows any failure from startActivity, such as no installed app being able
        // to handle the URI, so a bad link does nothing instead of crashing.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(BANNER_HEIGHT)
                .clip(RoundedCornerShape(DsRadius.card))
                .background(c.neutralFill)
                .then(
                    if (url == null) Modifier
                    else Modifier.clickable { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } },
                ),
        ) {
            // Copying payload into a local val lets the null check smart-cast it for the
            // NativeBannerCard call.
            val payload = b.payload
            // A NATIVE_CARD banner whose payload is null falls through to the image branch, as
            // does every other render type.
            if (b.renderType == HomeBanner.RenderType.NATIVE_CARD && payload != null) {
                NativeBannerCard(b.title, payload)
            } else {
                // Crop scales the image to fill the whole fixed-height box and trims whatever
                // spills past its edges.
                AsyncImage(
                    model = b.imageUrl,
                    contentDescription = b.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

// 原生卡：渐变底，白字；角标底色取 badgeColorHex。
@Composable
private fun NativeBannerCard(title: String?, p: NativeCardPayload) {
    val c = DsTheme.colors
    // Each gradient end goes through hexColor, which adds a leading "#" when it is missing
    // ("FF5722" becomes "#FF5722") and falls back to ph if parsing throws; the badge falls back to
    // coral instead.
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.tight, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(hexColor(p.bgGradientStartHex, c.ph), hexColor(p.bgGradientEndHex, c.ph))))
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
    ) {
        // An empty badgeText hides the badge entirely, so no coloured chip is left without text.
        if (p.badgeText.isNotEmpty()) {
            Text(
                p.badgeText,
                modifier = Modifier
                    .clip(RoundedCornerShape(DsRadius.tag))
                    .background(hexColor(p.badgeColorHex, c.coral))
                    .padding(horizontal = DsSpace.snug, vertical = 2.dp),
                style = MaterialTheme.typography.labelSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        // The title is optional and cut to one line; the subtitle below is always drawn and may
        // wrap to two lines.
        if (!title.isNullOrEmpty()) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black, color = Color.White,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Text(p.subtitle, style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.85f),
            maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

// "#RRGGBB" / "#AARRGGBB"（# 可省）→ Color；解析失败取 fallback。
private fun hexColor(hex: String, fallback: Color): Color =
    runCatching { Color(android.graphics.Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")) }.getOrDefault(fallback)

// Banner 加载前占住轮播位置的骨架，尺寸同单张 Banner。
@Composable
fun BannerSkeleton() {
    // The horizontal and top margins copy the pager's content padding and top padding, so the
    // skeleton sits exactly where the first banner will appear.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .padding(top = DsSpace.margin)
            .height(BANNER_HEIGHT)
            .clip(RoundedCornerShape(DsRadius.card))
            .shimmer()
            .placeholder(visible = true, color = DsSkeleton.color, corner = DsRadius.card),
    )
}
