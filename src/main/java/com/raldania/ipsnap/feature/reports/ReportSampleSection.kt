/*
 * Shows a tappable card for one report kind's sample PDF, with a cover thumbnail above a
 * co-publisher strip. ReportSampleSection makes the whole card call onOpenSample with the asset
 * URL and title taken from the kind extensions. SampleThumbnail loads the cover bitmap from
 * SampleCoverCache outside composition and draws a placeholder with a fixed aspect ratio until the
 * bitmap arrives.
 */
package com.raldania.ipsnap.feature.reports

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** 封面加载中占位的宽高比。 */
private const val COVER_ASPECT = 2.8281388f
private const val COVER_BOTTOM = 0.57f
private const val COVER_TOP = 0.32f

/**
 * 「参考样例」展示入口：样例 PDF 的封面缩略图，点击经 onOpenSample 打开；底部署联合发布方。
 */

/** 样例 PDF 的 assets 文件名。 */
internal val ReportKind.sampleAsset: String
    get() = if (this == ReportKind.PATENT) "sample_patent_report" else "sample_entity_report"

/** 样例 PDF 的 assets URL。 */
internal val ReportKind.sampleUrl: String get() = "file:///android_asset/${sampleAsset}.pdf"

/** 样例标题——查看页 topBar 同源（单一真源）。 */
internal val ReportKind.sampleTitle: String
    get() = if (this == ReportKind.PATENT) "示例 · 专利评估报告" else "示例 · 科创分析报告"

@Composable
internal fun ReportSampleSection(
    kind: ReportKind,
    modifier: Modifier = Modifier,
    onOpenSample: (url: String, title: String) -> Unit,
) {
    val ds = DsTheme.colors
    // Clipping comes before clickable so the press ripple follows the rounded card corners. The
    // click area covers both the thumbnail and the publisher strip.
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .clickable { onOpenSample(kind.sampleUrl, kind.sampleTitle) },
    ) {
        SampleThumbnail(kind)
        // 联合发布条：读屏只读一句整体说明。
        Row(
            Modifier
                .fillMaxWidth()
                .background(ds.ph.copy(alpha = 0.08f))
                .padding(horizontal = DsSpace.margin, vertical = DsSpace.row)
                .clearAndSetSemantics { contentDescription = "知识产权出版社联合发布" },
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The logo has no description of its own. weight(1f) gives it whatever width the label
            // leaves, and CenterStart with Fit keeps it left-aligned inside the 40dp height
            // without cropping.
            Image(
                painterResource(R.drawable.ic_partner_logo),
                null,
                Modifier
                    .weight(1f)
                    .height(40.dp),
                alignment = Alignment.CenterStart,
                contentScale = ContentScale.Fit,
            )
            Text("联合发布", color = ds.ph, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun SampleThumbnail(kind: ReportKind) {
    val ds = DsTheme.colors
    // 封面由 SampleCoverCache 异步加载，未就绪时显示占位。
    val context = LocalContext.current
    // The producer reruns whenever kind changes. It calls load with the application context, and
    // the result replaces the null initial value.
    val cached = produceState<Bitmap?>(null, kind) {
        value = SampleCoverCache.load(context.applicationContext, kind)
    }.value
    // A null value keeps the placeholder showing, whether the load is still running or load
    // returned null.
    if (cached != null) {
        Image(cached.asImageBitmap(), null, Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
    } else {
        // 加载中：固定宽高比的占位。
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(COVER_ASPECT)
                .background(ds.sur2),
            contentAlignment = Alignment.Center,
        ) {
            Icon(painterResource(R.drawable.ic_doc_text), null, Modifier.size(34.dp), tint = ds.ink3)
        }
    }
}
