/*
 * Shows one patent's detail from the view model's state: a spinner, a not-found message, an error
 * with retry, or a header card above a six-tab pager. Each tab's body is built by a LazyListScope
 * extension that reads only the PatentDetailFields, except the last tab, which combines them with
 * the deep-data counts. The top bar holds share and watch-toggle actions, and the bottom bar
 * passes a prefill string to the report callbacks. The share sheet is composed after the Scaffold
 * whenever the local sharing flag is set and a detail exists.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.DeepSection
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.data.PatentDetailFields
import com.raldania.ipsnap.data.deepSections
import com.raldania.ipsnap.data.priorities
import com.raldania.ipsnap.feature.share.PatentShareCard
import com.raldania.ipsnap.feature.share.ShareCardSheet
import com.raldania.ipsnap.feature.share.ShareCardSnapshot
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.components.DsSecondaryButton
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.StatusKind
import java.time.LocalDate
import kotlinx.coroutines.launch

/** 详情页的页签，顺序即 pager 页序。 */
private val DETAIL_TABS = listOf("概览", "权利要求", "说明书", "附图", "法律", "关联")

/**
 * 专利详情：著录项目、摘要与进度、权利要求、说明书、附图、法律事件、关联（深度数据，未开通会员时只给件数）。
 * 列表快照先显示，网络结果到达后替换。顶栏准星切换专利盯防、分享出卡片图；底栏跳评估报告。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PatentDetailScreen(
    pid: String,
    session: Session,
    onBack: () -> Unit,
    onReportPatent: (prefill: String) -> Unit,
    onReportEntity: (prefill: String) -> Unit,
    onMemberCenter: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PatentDetailViewModel = hiltViewModel(),
) {
    val c = DsTheme.colors
    val s by viewModel.state.collectAsStateWithLifecycle()
    // The value is read only to subscribe this composable to dictionary snapshots, so the labels
    // taken from the dictionaries below recompose when it changes.
    viewModel.dictionaries.snapshot.collectAsStateWithLifecycle().value
    val snackbar = remember { SnackbarHostState() }
    // This scope lets the non-suspending copy callback launch the snackbar notice.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var sharing by remember { mutableStateOf(false) }

    // Keyed on pid, so a new patent id reloads while a recomposition with the same id does not.
    LaunchedEffect(pid) { viewModel.load(pid) }
    // showSnackbar suspends until the notice is dismissed, and only then is the notice cleared;
    // clearing changes the key to null and the relaunched effect returns at once. A new notice
    // arriving mid-display restarts the effect.
    LaunchedEffect(s.watchNotice) {
        val notice = s.watchNotice ?: return@LaunchedEffect
        snackbar.showSnackbar(notice)
        viewModel.clearWatchNotice()
    }

    Scaffold(
        modifier = modifier,
        containerColor = c.bg,
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            TopAppBar(
                title = { Text("专利详情", color = c.ink, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(painterResource(R.drawable.ic_arrow_back), contentDescription = "返回", tint = c.ink) }
                },
                actions = {
                    if (s.detail != null) {
                        // Setting the flag opens the share sheet that is composed after the
                        // Scaffold.
                        IconButton(onClick = { sharing = true }) {
                            Icon(painterResource(R.drawable.ic_share), contentDescription = "分享", tint = c.ink2)
                        }
                        // The patent counts as watched whenever the state holds a watch id.
                        val watched = s.watchId != null
                        // The button is disabled while a toggle is in flight, so repeated taps
                        // cannot send overlapping requests.
                        IconButton(onClick = viewModel::toggleWatch, enabled = !s.watchBusy) {
                            Icon(
                                painterResource(if (watched) R.drawable.ic_target_filled else R.drawable.ic_target),
                                contentDescription = if (watched) "取消盯防" else "盯防本案",
                                tint = if (watched) c.ph else c.ink2,
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg),
            )
        },
        bottomBar = {
            val d = s.detail
            if (d != null) Row(
                Modifier.fillMaxWidth().background(c.sur).padding(DsSpace.margin),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                // The entity report uses the first patentee and falls back to the first applicant;
                // the button is hidden when neither exists.
                val entity = d.patentee.firstOrNull() ?: d.applicantName.firstOrNull()
                if (entity != null) {
                    DsSecondaryButton("主体科创评估", onClick = { onReportEntity(entity) }, modifier = Modifier.weight(1f))
                }
                DsPrimaryButton(
                    "专利评估报告",
                    onClick = { onReportPatent(d.pubNumber.firstOrNull() ?: d.appNumber.firstOrNull() ?: d.title.orEmpty()) },
                    modifier = Modifier.weight(1f),
                )
            }
        },
    ) { padding ->
        val d = s.detail
        Box(Modifier.padding(padding).fillMaxSize()) {
            when {
                // The spinner only shows while no detail is held, so a detail already on screen
                // stays visible during a reload.
                d == null && s.loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = c.ph, strokeWidth = 2.dp)
                // Not-found is checked before the generic failure branch, so it gets its own
                // message instead of the retry prompt.
                s.notFound -> Text("该专利暂无详情数据", color = c.ink3, modifier = Modifier.align(Alignment.Center))
                d == null -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(s.errorText ?: "加载失败", color = c.ink2)
                    Text("重试", color = c.ph, modifier = Modifier.clickable { viewModel.retry() }.padding(DsSpace.block))
                }
                else -> DetailPager(d, s, viewModel.dictionaries, onMemberCenter) {
                    copyToClipboard(context, it)
                    // Copying always happens, but the snackbar notice is launched only when
                    // needsCopyToast() returns true.
                    if (needsCopyToast()) scope.launch { showCopiedNotice(snackbar) }
                }
            }
        }
    }
    val d = s.detail
    if (sharing && d != null) {
        // The same fallback title goes to both the sheet and the card.
        val title = d.title ?: "(无标题)"
        ShareCardSheet(title, onDismiss = { sharing = false }) { m ->
            PatentShareCard(
                title = title,
                appNumber = d.appNumber.firstOrNull() ?: "--",
                typeLabel = viewModel.dictionaries.publicTypeLabel(d.publicType),
                legalStatus = viewModel.dictionaries.statusLabel(d.statusCode) ?: d.legalStatusText,
                appDate = d.appDate,
                applicants = d.applicantName,
                snapshotDay = ShareCardSnapshot.today,
                modifier = m,
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DetailPager(
    d: PatentDetailFields,
    s: PatentDetailViewModel.State,
    dict: DictionaryStore,
    onUpgrade: () -> Unit,
    onCopy: (String) -> Unit,
) {
    val c = DsTheme.colors
    // The page count comes from DETAIL_TABS and the when below maps indexes 0 to 4 explicitly,
    // with any other index going to related; a new tab needs a matching branch here.
    val pager = rememberPagerState { DETAIL_TABS.size }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        // The header sits outside the pager, so it stays fixed while tabs change and pages scroll.
        HeaderCard(d, dict, onCopy)
        // The selected tab follows pager.currentPage, so both swiping and tapping keep the tab row
        // in sync.
        PrimaryScrollableTabRow(selectedTabIndex = pager.currentPage, containerColor = c.bg, edgePadding = DsSpace.margin) {
            DETAIL_TABS.forEachIndexed { i, t ->
                Tab(selected = pager.currentPage == i, onClick = { scope.launch { animatePagerToPage(pager, i) } }, text = { Text(t) })
            }
        }
        HorizontalPager(state = pager, modifier = Modifier.weight(1f), verticalAlignment = Alignment.Top) { page ->
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                when (page) {
                    0 -> overviewItems(d)
                    1 -> claimsItems(d)
                    2 -> descriptionItems(d)
                    3 -> drawingItems(d)
                    4 -> legalItems(d)
                    else -> {
                        // Before deep data arrives, sections are built from an empty count map.
                        val sections = d.deepSections(s.deep?.counts ?: emptyMap())
                        // Sections are keyed by id, so ids must be unique within one list.
                        items(
                            count = sections.size,
                            key = { sections[it].id },
                            contentType = RelatedTabItemContentTypes(RelatedTabNoKey, sections),
                            itemContent = relatedTabSectionItem(sections, onUpgrade),
                        )
                    }
                }
            }
        }
    }
}

/** 标题、状态 / 类型、申请号（可复制）、公开号。 */
@Composable
private fun HeaderCard(d: PatentDetailFields, dict: DictionaryStore, onCopy: (String) -> Unit) {
    val c = DsTheme.colors
    Column(Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin, vertical = DsSpace.block), verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
        Text(d.title ?: "(无标题)", color = c.ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalAlignment = Alignment.CenterVertically) {
            (dict.statusLabel(d.statusCode) ?: d.legalStatusText)?.let {
                Tag(it, StatusKind.of(d.statusCode)?.color ?: c.neutralText)
            }
            dict.publicTypeLabel(d.publicType)?.let { Tag(it, c.ph) }
        }
        // Only the first application number is shown, and only it can be copied.
        d.appNumber.firstOrNull()?.let { no ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("申请号 $no", color = c.ink2, style = MaterialTheme.typography.bodySmall)
                Icon(
                    painterResource(R.drawable.ic_copy), contentDescription = "复制申请号", tint = c.ph,
                    modifier = Modifier.padding(start = DsSpace.snug).size(14.dp).clickable { onCopy(no) },
                )
            }
        }
        d.pubNumber.firstOrNull()?.let { Text("公开号 $it", color = c.ink2, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
private fun Tag(text: String, color: androidx.compose.ui.graphics.Color) {
    Text(
        text, color = color, style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.clip(RoundedCornerShape(DsRadius.tag)).background(color.copy(alpha = 0.12f)).padding(horizontal = DsSpace.snug, vertical = 2.dp),
    )
}

private fun LazyListScope.overviewItems(d: PatentDetailFields) {
    item { Timeline(progressNodes(d)) }
    // The abstract block is only added when there is abstract text and PatentXml.toText returns a
    // result.
    d.abstractText?.let { PatentXml.toText(it) }?.let { abs -> item { Block("摘要") { Body(abs) } } }
    item {
        Block("著录项目") {
            // Empty lists join to an empty string, which Field hides, so missing parties drop
            // their rows.
            Field("申请人", d.applicantName.joinToString("；"))
            Field("专利权人", d.patentee.joinToString("；"))
            Field("发明人", d.inventorName.joinToString("；"))
            Field("申请日", d.appDate)
            Field("公开日", d.pubDate)
            if (d.showsGrant) Field("授权日", d.grantDate)
            // The estimated maturity date is preferred, and the expiry date is used when it is
            // absent.
            Field("预估到期日", d.estimatedMaturityDate ?: d.expireDate)
            Field("IPC", d.ipc.joinToString("；"))
            Field("CPC", d.cpc.joinToString("；"))
            // Each priority is its number and date joined by a space, with null parts skipped, and
            // priorities are separated by "；".
            Field("优先权", d.priorities.joinToString("；") { p -> listOfNotNull(p.number, p.date).joinToString(" ") })
            Field("代理机构", d.agencyName)
            Field("地址", d.address)
            Field("简单同族", d.simpleFamilyQuantity)
        }
    }
}

private fun LazyListScope.claimsItems(d: PatentDetailFields) {
    // Claims are parsed from the claims path; an empty result shows a placeholder instead of
    // blocks.
    val claims = PatentXml.parseClaims(d.claimsPath)
    if (claims.isEmpty()) { item { Empty("暂无权利要求") }; return }
    items(claims.size) { i ->
        val cl = claims[i]
        // Independent claims are marked as such; dependent claims add the claim they cite when
        // dependsOn is set.
        Block(if (cl.isIndependent) "权利要求 ${cl.number}（独立）" else "权利要求 ${cl.number}" + (cl.dependsOn?.let { " · 引用 $it" } ?: "")) {
            cl.paragraphs.forEach { Body(it) }
        }
    }
}

private fun LazyListScope.descriptionItems(d: PatentDetailFields) {
    // 无说明书 XML 时退回中文分节字段
    val sections = PatentXml.parseDescription(d.instrPath).ifEmpty {
        // Each available Chinese field becomes a one-paragraph section in a fixed order, and
        // missing fields are dropped.
        listOfNotNull(
            d.cnTechnicalField?.let { PatentXml.DescSection("技术领域", listOf(it)) },
            d.cnBackgroundTechnology?.let { PatentXml.DescSection("背景技术", listOf(it)) },
            d.cnInventionContent?.let { PatentXml.DescSection("发明内容", listOf(it)) },
            d.cnTifDescription?.let { PatentXml.DescSection("附图说明", listOf(it)) },
            d.cnImplementationMode?.let { PatentXml.DescSection("具体实施方式", listOf(it)) },
        )
    }
    if (sections.isEmpty()) { item { Empty("暂无说明书") }; return }
    items(sections.size) { i -> Block(sections[i].title) { sections[i].paragraphs.forEach { p -> Body(p) } } }
}

private fun LazyListScope.drawingItems(d: PatentDetailFields) {
    // The picture list is preferred; otherwise the single draws URL is used when it is non-empty.
    val urls = d.drawsPic.ifEmpty { listOfNotNull(d.draws?.takeIf { it.isNotEmpty() }) }
    // Figure labels come from instrTif and line up with urls by index.
    val drawings = SpecDrawings(urls, PatentXml.figureLabels(d.instrTif, urls))
    if (drawings.urls.isEmpty()) { item { Empty("暂无附图") }; return }
    items(drawings.urls.size) { i ->
        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
            AsyncImage(
                model = drawings.urls[i], contentDescription = null, contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxWidth().aspectRatio(4f / 3f).clip(RoundedCornerShape(DsRadius.card)).background(DsTheme.colors.sur),
            )
            // A missing or empty label falls back to the 1-based position, so the third image
            // without a label reads "图 3".
            val label = drawings.labels.getOrNull(i)?.takeIf { it.isNotEmpty() }
            Text(if (label != null) "图 $label" else "图 ${i + 1}", color = DsTheme.colors.ink3, style = MaterialTheme.typography.bodySmall)
        }
    }
}

private fun LazyListScope.legalItems(d: PatentDetailFields) {
    if (d.legalEvents.isEmpty()) { item { Empty("暂无法律事件") }; return }
    // 最新在前
    val events = d.legalEvents.sortedByDescending { it.eventDate.orEmpty() }
    items(events.size) { i ->
        val e = events[i]
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(DsSpace.block)) {
            Text(e.eventDate.orEmpty(), color = DsTheme.colors.ink3, style = MaterialTheme.typography.bodySmall, modifier = Modifier.width(88.dp))
            Text(e.eventType ?: "--", color = DsTheme.colors.ink, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** 申请 → 公开 → 授权 → 届满；日期已过的节点点亮。 */
private fun progressNodes(d: PatentDetailFields): List<ProgressNode> {
    // Today is an ISO yyyy-MM-dd string, and each date is cut to its first ten characters, so a
    // string comparison acts as a date comparison for year-first dates.
    val today = LocalDate.now().toString()
    // A node lights up only when it has a date on or before today; a null date stays unlit and
    // shows "--".
    fun node(name: String, date: String?) = ProgressNode(name, date?.take(10), date != null && date.take(10) <= today)
    return listOfNotNull(
        node("申请", d.appDate),
        node("公开", d.pubDate),
        if (d.showsGrant || d.grantDate != null) node("授权", d.grantDate) else null,
        node("届满", d.estimatedMaturityDate ?: d.expireDate),
    )
}

@Composable
private fun Timeline(nodes: List<ProgressNode>) {
    val c = DsTheme.colors
    // Each node gets equal weight, so three or four nodes spread evenly across the row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        nodes.forEach { n ->
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.weight(1f)) {
                Box(Modifier.size(10.dp).clip(CircleShape).background(if (n.active) c.ph else c.line))
                Text(n.name, color = if (n.active) c.ink else c.ink3, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = DsSpace.tight))
                Text(n.date ?: "--", color = c.ink3, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * 关联页一节：标题 + 件数、各行；有件数但无明细（未开通深度数据）时给升级入口，
 * 仅报告可见的节提示去看评估报告。
 */
@Composable
internal fun DeepSectionCard(section: DeepSection, onUpgrade: () -> Unit) {
    val c = DsTheme.colors
    Block("${section.title} · ${section.count}") {
        // The branches are checked in order: hidden content in a report-only section points to the
        // report, other hidden content offers the upgrade, and only visible sections list their
        // rows or show "暂无".
        when {
            section.hasHiddenContent && section.reportOnly -> Text("共 ${section.count} 条，详见专利评估报告", color = c.ink3, style = MaterialTheme.typography.bodySmall)
            section.hasHiddenContent -> Row(
                Modifier.clickable(onClick = onUpgrade).padding(vertical = DsSpace.tight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(painterResource(R.drawable.ic_lock), contentDescription = null, tint = c.memberText, modifier = Modifier.size(14.dp))
                Text("共 ${section.count} 条 · 开通会员查看", color = c.memberText, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start = DsSpace.tight))
            }
            section.rows.isEmpty() -> Text("暂无", color = c.ink3, style = MaterialTheme.typography.bodySmall)
            else -> section.rows.forEach { r ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1f)) {
                        Text(r.title, color = c.ink, style = MaterialTheme.typography.bodyMedium)
                        r.subtitle?.takeIf { it.isNotEmpty() }?.let { Text(it, color = c.ink3, style = MaterialTheme.typography.bodySmall) }
                    }
                    r.trailing?.let { Text(it, color = c.ink3, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}

@Composable
private fun Block(title: String, content: @Composable () -> Unit) {
    val c = DsTheme.colors
    // Clipping comes before the background, so the card colour follows the rounded corners.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.card)).background(c.sur).padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
    ) {
        Text(title, color = c.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        content()
    }
}

@Composable
private fun Body(text: String) = Text(text, color = DsTheme.colors.ink2, style = MaterialTheme.typography.bodyMedium)

/** 著录项一行；空值不显示。 */
@Composable
private fun Field(label: String, value: String?) {
    // Null or blank values return before any layout, so empty fields take no space.
    if (value.isNullOrBlank()) return
    Row(Modifier.fillMaxWidth()) {
        Text(label, color = DsTheme.colors.ink3, style = MaterialTheme.typography.bodySmall, modifier = Modifier.width(76.dp))
        Text(value, color = DsTheme.colors.ink, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun Empty(text: String) {
    // The fixed height keeps an empty tab from collapsing to the height of a single line of text.
    Box(Modifier.fillMaxWidth().height(160.dp), Alignment.Center) { Text(text, color = DsTheme.colors.ink3) }
}
