/*
 * Lays out two fixed-width share cards, one for a patent and one for a ranking board, and exports
 * whichever card is on screen as a PNG handed to the system share sheet. ShareCardSheet shows the
 * card with recordToLayer, so every draw pass both records the card into one remembered
 * GraphicsLayer and paints that layer. Tapping share passes the same layer to shareLayer, which
 * turns it into a bitmap, writes it under the cache directory and opens a chooser. The layer must
 * have been drawn at least once before sharing, or shareLayer fails its size check.
 */
package com.raldania.ipsnap.feature.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 分享卡片：卡片本身用纯 Compose 组件拼，分享卡是固定版面导出，不随系统字号走；
// 分享时 GraphicsLayer → PNG → 系统分享面板。
//
// 渲染模型：卡片在屏幕上以 recordToLayer 包一层，每帧录进 layer 并照常画出，点分享时把 layer 转 PNG。
// 固定逻辑宽度 CARD_WIDTH。

// 专利卡片：徽标 + 标题 + 核心字段 + 页脚。
@Composable
fun PatentShareCard(
    title: String,
    appNumber: String,
    typeLabel: String?,
    legalStatus: String?,
    appDate: String?,
    applicants: List<String>,
    snapshotDay: String,
    modifier: Modifier = Modifier,
) {
    // 分享卡固定版面导出，不随系统字号走：保留密度、把 fontScale 固定为 1，
    // 标题/字段/脚注都跟着统一。
    ShareCardScale {
        // The caller's modifier comes first in the chain, so a recordToLayer passed in wraps the
        // width, background and padding, and the exported image includes the card background and
        // margins.
        Column(
            modifier = modifier
                .width(CARD_WIDTH)
                .background(CardPalette.bg)
                .padding(DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
        ) {
            // 头两枚徽标：类型 + 法律状态
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalAlignment = Alignment.Top) {
                // Each chip appears only when its value is non-null, so a card may show zero, one
                // or two chips.
                typeLabel?.let { Chip(it, CardPalette.secondary) }
                legalStatus?.let { Chip(it, CardPalette.accent) }
            }

            // 标题（最多 4 行收在 maxLines 内）
            Text(
                text = title,
                style = TextStyle(
                    color = CardPalette.ink,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 27.sp,
                ),
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )

            // 核心字段
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(CardPalette.surface, RoundedCornerShape(DsRadius.icon))
                    .padding(DsSpace.block),
                verticalArrangement = Arrangement.spacedBy(DsSpace.row),
            ) {
                Field("申请号", appNumber, mono = true)
                // The !! only runs after the check has ruled out null, and an empty date also
                // skips the row.
                if (appDate.isNullOrEmpty().not()) Field("申请日", appDate!!)
                // For applicants ["A", "B", "C"] this shows "A 等 3 人", for ["A"] it shows "A", and
                // an empty list shows no applicant row.
                applicants.firstOrNull()?.let { a -> Field("申请（专利权）人", if (applicants.size > 1) "$a 等 ${applicants.size} 人" else a) }
            }

            // 数据快照 + 来源署名 + 法律状态说明
            ShareCardFooter(
                listOf(
                    "数据快照 $snapshotDay · 来源 CNIPR 著录项",
                    "法律状态为公开著录值，可能滞后于实际；请以官方通知为准。",
                ),
            )
        }
    }
}

// 榜单卡片：标题 + 问题 + 排行行 + 页脚。
@Composable
fun RankingShareCard(
    boardTitle: String,
    question: String,
    rows: List<Triple<Int, String, String>>, // 名次 · 标签 · 主指标
    calibration: List<String>,
    modifier: Modifier = Modifier,
) {
    // 同样固定版面导出，不随系统字号走（见 PatentShareCard 的同款说明）。
    ShareCardScale {
        // The layout mirrors the patent card, but its outer padding uses DsSpace.section and its
        // gaps are a literal 10.dp.
        Column(
            modifier = modifier
                .width(CARD_WIDTH)
                .background(CardPalette.bg)
                .padding(DsSpace.section),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(boardTitle, style = TextStyle(color = CardPalette.ink, fontSize = 19.sp, fontWeight = FontWeight.Bold))
            Text(question, style = TextStyle(color = CardPalette.tertiary, fontSize = 11.sp))
            Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(CardPalette.hairline))

            // Each Triple is destructured as rank, label and metric and rendered in list order,
            // with no sorting or limit applied here.
            for ((rank, label, metric) in rows) {
                Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.row), verticalAlignment = Alignment.CenterVertically) {
                    Text("$rank", modifier = Modifier.width(20.dp), style = TextStyle(color = CardPalette.tertiary, fontSize = 12.sp, fontWeight = FontWeight.Bold))
                    // The label takes all width left over after the fixed 20.dp rank column and
                    // the metric, and it is cut to one ellipsized line, so a long label never
                    // pushes the metric off the card.
                    Text(label, modifier = Modifier.weight(1f), style = TextStyle(color = CardPalette.ink, fontSize = 13.sp), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(metric, style = TextStyle(color = CardPalette.secondary, fontSize = 12.sp))
                }
            }

            // An empty calibration list still yields the divider and brand row.
            ShareCardFooter(calibration)
        }
    }
}

/**
 * 分享卡自成一套固定版面：保留当前密度、把 fontScale 固定为 1，让系统字号设置不把卡片版面撑乱。
 */
@Composable
private fun ShareCardScale(content: @Composable () -> Unit) {
    val d = LocalDensity.current
    // Pixel density is kept, so dp sizes match the screen, while sp becomes equal to dp; at
    // density 3.0 with a user font scale of 1.3, 19.sp renders as 57px instead of about 74px.
    CompositionLocalProvider(LocalDensity provides Density(d.density, 1f), content)
}

@Composable
private fun Chip(text: String, tint: Color) {
    // The background is the tint at 12% alpha behind text in the full tint, and CircleShape gives
    // the chip pill-shaped ends.
    Text(
        text,
        modifier = Modifier.background(tint.copy(alpha = 0.12f), CircleShape).padding(horizontal = DsSpace.snug, vertical = DsSpace.hair),
        style = TextStyle(color = tint, fontSize = 11.sp, fontWeight = FontWeight.SemiBold),
    )
}

@Composable
private fun Field(label: String, value: String, mono: Boolean = false) {
    Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.block), verticalAlignment = Alignment.Top) {
        // The fixed label width lines values up in one column, and alignByBaseline on both texts
        // makes the 11sp label and the 13sp value share their first baseline.
        Text(label, modifier = Modifier.width(FIELD_LABEL_WIDTH).alignByBaseline(), style = TextStyle(color = CardPalette.tertiary, fontSize = 11.sp))
        Text(
            value, modifier = Modifier.alignByBaseline(),
            style = TextStyle(
                color = CardPalette.ink, fontSize = 13.sp, fontWeight = FontWeight.Medium,
                fontFamily = if (mono) FontFamily.Monospace else FontFamily.Default,
            ),
            maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun ShareCardFooter(calibration: List<String>) {
    // 页脚：分隔线 + 逐行说明 + 品牌行。
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(CardPalette.hairline))
        // Each string becomes its own Text, so line breaks follow the list entries plus any
        // wrapping of long entries.
        calibration.forEach { line ->
            Text(line, style = TextStyle(color = CardPalette.tertiary, fontSize = 10.sp, lineHeight = 14.sp))
        }
        // 品牌行：小图标 + 品牌名。
        Row(
            modifier = Modifier.padding(top = DsSpace.hair),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, so contentDescription is null and accessibility services
            // skip it.
            Icon(
                painter = painterResource(id = R.drawable.ic_sparkles_filled),
                contentDescription = null,
                modifier = Modifier.size(BRAND_ICON),
                tint = CardPalette.accent,
            )
            Text(
                "知小信 · 专利情报",
                style = TextStyle(color = CardPalette.accent, fontSize = 11.sp, fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

/**
 * 分享卡片弹层：[card] 套上 recordToLayer 画在屏幕上，点「分享」把图层以 [title] 为名导出 PNG 并唤起分享面板。
 */
@Composable
fun ShareCardSheet(title: String, onDismiss: () -> Unit, card: @Composable (Modifier) -> Unit) {
    // The same remembered layer is handed to recordToLayer for drawing and to shareLayer on click,
    // so the export reads whatever the card last drew.
    val layer = rememberGraphicsLayer()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    DsSheet(onDismiss = onDismiss) {
        // weight with fill = false lets a tall card scroll within the sheet without stretching a
        // short one, leaving room for the button below.
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).align(Alignment.CenterHorizontally)) {
            card(Modifier.recordToLayer(layer))
        }
        DsPrimaryButton(
            "分享",
            onClick = { scope.launch { shareLayer(context, layer, title) } },
            modifier = Modifier.fillMaxWidth().padding(DsSpace.margin),
        )
    }
}

/**
 * 把渲染层拍成位图、落地到 cacheDir/share/ 并唤起系统分享面板（image/png）。
 * FLAG_GRANT_READ_URI_PERMISSION 让接收方能读取 FileProvider 给出的 uri。
 */
suspend fun shareLayer(context: Context, layer: GraphicsLayer, title: String) {
    // A layer that has never been recorded has zero size, and check throws IllegalStateException
    // with this message instead of exporting an empty image.
    check(layer.size.width > 0 && layer.size.height > 0) {
        "分享卡片还没渲染完（图层尺寸为 0）：挂上卡片后要 withFrameNanos 等一帧再截图"
    }
    // The bitmap is taken on the calling thread, and only the file write and URI lookup move to
    // Dispatchers.IO.
    val bitmap = layer.toImageBitmap().asAndroidBitmap()
    val uri = withContext(Dispatchers.IO) {
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        // Names run through toShareFileName, so "A/B: c" becomes "A_B_c.png" and a blank title
        // becomes "share-card.png"; sharing the same title again overwrites the earlier file.
        val file = File(dir, "${title.toShareFileName()}.png")
        // PNG is lossless, so Android ignores the quality value of 100; use closes the stream even
        // if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // getUriForFile throws IllegalArgumentException when no provider under this authority
        // exposes a path covering the cache share directory.
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TITLE, title)
        // Without this flag, the app that receives the share could not open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // Wrapping the intent in a chooser shows the picker each time, titled "分享卡片", instead of
    // reusing a default target.
    context.startActivity(Intent.createChooser(intent, "分享卡片"))
}

/** 标题当文件名前缀，去掉不宜进文件名的字符。 */
private fun String.toShareFileName(): String =
    Regex("[\\\\/:*?\"<>|\\s]+").replace(this, "_").trim('_').take(40).ifEmpty { "share-card" }

/** 修饰符：把该组件的绘制内容录进 [layer]，再把 layer 画到屏幕上。 */
fun Modifier.recordToLayer(layer: GraphicsLayer): Modifier = drawWithContent {
    // Each draw pass replaces the layer's recorded content and then draws the layer, so the screen
    // shows exactly what gets exported.
    layer.record { this@drawWithContent.drawContent() }
    drawLayer(layer)
}

/**
 * The exported bitmap width is this width times the screen density, for example 1080px at density
 * 3.0.
 */
private val CARD_WIDTH = 360.dp
/**
 * The label column is wide enough for the longest label, "申请（专利权）人", at 11sp under the fixed font
 * scale.
 */
private val FIELD_LABEL_WIDTH = 84.dp
private val BRAND_ICON = 12.dp
