package com.raldania.ipsnap.feature.reports

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 报告 PDF 预览页：[PdfPreviewViewModel] 取文件并解析，逐页渲染成位图纵向排列。
 *
 * 双击页面 1x ↔ 2x；放大后可双指缩放、拖动（[PdfPageTransformHandler]），1x 时拖动交给列表滚动。
 * 取件或解析失败给 snackbar，并留「重试」。
 */
@Composable
fun PdfPreviewScreen(
    url: String,
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PdfPreviewViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    val phase by viewModel.phase.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val onFirstPageRendered = remember(viewModel) { PdfPreviewFirstPageRenderedAction(viewModel) }
    val onRetry = remember(viewModel) { PdfPreviewRetryAction(viewModel) }

    // The ViewModel ignores a URL it has already loaded, so recomposition does not fetch again.
    LaunchedEffect(url) { viewModel.load(url, title) }
    LaunchedEffect(phase) {
        if (phase == PdfPhase.Failed) snackbar.showPdfError("报告加载失败，请检查网络后重试")
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(painterResource(R.drawable.ic_arrow_back), "返回", tint = colors.ink)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = colors.sur2,
    ) { inner ->
        Box(Modifier.padding(inner).fillMaxSize(), contentAlignment = Alignment.Center) {
            when (val p = phase) {
                PdfPhase.Loading -> Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                ) {
                    CircularProgressIndicator(Modifier.size(28.dp), color = colors.ph, strokeWidth = 2.dp)
                    Text("正在加载报告…", color = colors.ink3, style = MaterialTheme.typography.bodySmall)
                }
                PdfPhase.Failed -> Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                ) {
                    Text("报告加载失败", color = colors.ink2, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "重试",
                        color = colors.ph,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.clickable(onClick = onRetry).padding(DsSpace.snug),
                    )
                }
                // Rendering and Ready show the same pages; Ready only means page 1 is drawn.
                is PdfPhase.Rendering -> PdfPages(p.source, onFirstPageRendered)
                is PdfPhase.Ready -> PdfPages(p.source, onFirstPageRendered)
            }
        }
    }
}

/** 全部页面纵向排列，页下标注「第几页 / 共几页」。 */
@Composable
private fun PdfPages(source: PdfSource, onFirstPageRendered: () -> Unit) {
    val colors = DsTheme.colors
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        items(source.pageCount) { index ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                PdfPage(source, index, onFirstPageRendered)
                Text(
                    "${index + 1} / ${source.pageCount}",
                    color = colors.ink3,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(top = DsSpace.tight),
                )
            }
        }
    }
}

/** 单页：按可用宽度渲染位图；未就绪时按页面比例占白底位。 */
@Composable
private fun PdfPage(source: PdfSource, index: Int, onFirstPageRendered: () -> Unit) {
    val (pw, ph) = source.pageSizes[index]
    BoxWithConstraints(
        Modifier
            .fillMaxWidth()
            .aspectRatio(pw.toFloat() / ph)
            .clipToBounds()
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        val widthPx = constraints.maxWidth
        val viewW = constraints.maxWidth.toFloat()
        val viewH = constraints.maxHeight.toFloat()
        // Re-rendered when the width changes (rotation), so the bitmap stays sharp.
        val bitmap by produceState<Bitmap?>(null, source, index, widthPx) {
            renderPageBitmap(source, index, widthPx, onFirstPageRendered)
        }
        val scale = remember { mutableFloatStateOf(1f) }
        val offset = remember { mutableStateOf(Offset.Zero) }
        val page = bitmap
        if (page == null) {
            CircularProgressIndicator(Modifier.size(20.dp), color = DsTheme.colors.ink3, strokeWidth = 2.dp)
        } else {
            Image(
                page.asImageBitmap(),
                contentDescription = "第 ${index + 1} 页",
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(scale, offset, PdfPageDoubleTapHandler(scale, offset))
                    // Pinch and pan only once zoomed in; at 1x a drag scrolls the page list.
                    .then(
                        if (scale.floatValue > 1f) {
                            Modifier.pointerInput(viewW, viewH, PdfPageTransformHandler(scale, offset, viewW, viewH))
                        } else {
                            Modifier
                        },
                    )
                    .graphicsLayer {
                        scaleX = scale.floatValue
                        scaleY = scale.floatValue
                        translationX = offset.value.x
                        translationY = offset.value.y
                    },
            )
        }
    }
}
