/*
 * Shows a filter sheet that edits a local draft of AdvancedFilters and hands it to onApply only
 * when the confirm button is pressed. Navigation inside the sheet is a stack of SubPage values:
 * the top entry picks what the right pane shows, push adds an entry, and the back arrow removes
 * one. At the root, a left rail picks a dictionary domain or the scope row, and each row on the
 * right pushes a multi-select page, a single-field editor, or a level of the IPC class tree. Every
 * subpage writes straight back into the draft through a callback, so the rail badges and row
 * summaries reflect unsaved edits.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.data.AdvancedFilters
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.data.IpcTreeStore
import com.raldania.ipsnap.generated.model.CodeLabel
import com.raldania.ipsnap.generated.model.SearchFieldSpec
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.components.DsSearchField
import com.raldania.ipsnap.ui.components.DsSecondaryButton
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import java.time.LocalDate

/**
 * 高级筛选 sheet：左栏为检索字段领域（字典 searchFields.domains）与末尾的「范围」行，右侧为所选行的
 * 字段 / 范围项；点进后在面板内逐级下钻（[SubPage]：多选、单字段编辑、IPC 分类）。
 * 编辑的是草稿，「确定」才交给 [onApply]。
 */
@Composable
internal fun AdvancedFilterSheet(
    initial: AdvancedFilters,
    dict: DictionaryStore,
    ipcTree: IpcTreeStore,
    onDismiss: () -> Unit,
    onApply: (AdvancedFilters) -> Unit,
) {
    val c = DsTheme.colors
    var draft by remember { mutableStateOf(initial) }
    val domains = dict.searchFieldDomains
    // The rail starts on the first search-field domain, or on the scope row when the dictionary
    // has no domains, so the right pane always has a selected row to render.
    var selected by remember { mutableStateOf<RailRow>(domains.firstOrNull()?.let { RailRow.Domain(it.id) } ?: RailRow.Scope) }
    // The stack always holds Root at the bottom, because the back button only appears when there
    // is more than one entry.
    var stack by remember { mutableStateOf(listOf<SubPage>(SubPage.Root)) }
    val page = stack.last()
    val push: (SubPage) -> Unit = { stack = stack + it }

    DsSheet(onDismiss = onDismiss) {
        Row(Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin), verticalAlignment = Alignment.CenterVertically) {
            // Below the root, the header shows a back arrow and the top page's title; at the root
            // it shows the fixed sheet title instead.
            if (stack.size > 1) {
                IconButton(onClick = { stack = stack.dropLast(1) }) {
                    Icon(painterResource(R.drawable.ic_arrow_back), contentDescription = "返回", tint = c.ink)
                }
                Text(pageTitle(page), color = c.ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            } else {
                ComposableSingletonsAdvancedFilterSheetKt.advancedFilterTitle()
            }
        }
        Row(Modifier.fillMaxWidth().height(440.dp).padding(top = DsSpace.block)) {
            // The rail is only drawn at the root, so every subpage takes the full width of the
            // panel.
            if (page == SubPage.Root) {
                LazyColumn(Modifier.width(96.dp).fillMaxHeight().background(c.sur2)) {
                    items(domains, key = { it.id }) { d ->
                        val row = RailRow.Domain(d.id)
                        // The badge is recomputed from the draft on each recomposition, so it
                        // counts edits that have not been applied yet.
                        RailCell(label = d.name, selected = selected == row, badge = badgeCount(row, draft, dict), onClick = { selected = row })
                    }
                    item(key = "scope") {
                        RailCell(label = "范围", selected = selected == RailRow.Scope, badge = badgeCount(RailRow.Scope, draft, dict), onClick = { selected = RailRow.Scope })
                    }
                }
            }
            Box(Modifier.weight(1f).fillMaxHeight()) {
                when (page) {
                    SubPage.Root -> when (val row = selected) {
                        is RailRow.Domain -> LazyColumn(Modifier.fillMaxSize()) {
                            items(dict.searchFields(row.id), key = { it.key }) { spec ->
                                val e = draft.registryEntry(spec.key)
                                // The summary prefers the entry's displaySummary, then shows "是"
                                // for a set flag, and otherwise shows nothing; a field with no
                                // registry entry shows no value.
                                NavRow(spec.label, e?.displaySummary ?: if (e?.flag == true) "是" else null) { push(SubPage.Field(spec)) }
                            }
                        }
                        RailRow.Scope -> LazyColumn(Modifier.fillMaxSize()) {
                            items(PickTarget.entries) { t ->
                                NavRow(t.title, t.read(draft).size.takeIf { it > 0 }?.let { "已选 $it" }) { push(SubPage.Pick(t)) }
                            }
                            item {
                                // An empty path opens the tree at its top level; each drill-down
                                // pushes a new Classes page with one more path element.
                                NavRow("IPC 分类", draft.classCodes.size.takeIf { it > 0 }?.let { "已选 $it" }) { push(SubPage.Classes(emptyList())) }
                            }
                        }
                    }
                    is SubPage.Pick -> MultiPick(page.target, dict, page.target.read(draft)) { code ->
                        val cur = page.target.read(draft)
                        // Toggling removes the code if it is already chosen and appends it
                        // otherwise, so a selection never holds the same code twice through this
                        // path.
                        draft = page.target.write(draft, if (code in cur) cur - code else cur + code)
                    }
                    is SubPage.Field -> FieldEditor(page.spec, draft.registryEntry(page.spec.key) ?: AdvancedFilters.RegistryEntry(page.spec.key)) {
                        draft = draft.setRegistryEntry(it)
                    }
                    is SubPage.Classes -> ClassPicker(page.path, ipcTree, draft.classCodes, onOpen = { push(SubPage.Classes(page.path + it)) }) { code ->
                        draft = draft.copy(classCodes = if (code in draft.classCodes) draft.classCodes - code else draft.classCodes + code)
                    }
                }
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(DsSpace.margin),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            // Reset only replaces the draft with a default AdvancedFilters; nothing is applied
            // until confirm is pressed.
            DsSecondaryButton("重置", onClick = { draft = AdvancedFilters() }, modifier = Modifier.weight(1f))
            // This is the only place the draft leaves the sheet; dismissing through onDismiss
            // never calls onApply.
            DsPrimaryButton("确定", onClick = { onApply(draft) }, modifier = Modifier.weight(1f))
        }
    }
}

/**
 * For an IPC page the title is the last drilled node's code and label, falling back to the generic
 * title at the top level.
 */
private fun pageTitle(p: SubPage): String = when (p) {
    SubPage.Root -> "高级筛选"
    is SubPage.Pick -> p.target.title
    is SubPage.Field -> p.spec.label
    is SubPage.Classes -> p.path.lastOrNull()?.let { "${it.code} ${it.label}" } ?: "IPC 分类"
}

/** 左栏行角标：该领域已设值的字段数；「范围」行为各多选与分类的已选数之和。 */
private fun badgeCount(row: RailRow, draft: AdvancedFilters, dict: DictionaryStore): Int = when (row) {
    is RailRow.Domain -> draft.registry.count { it.hasValue && dict.searchFieldSpec(it.key)?.domain == row.id }
    // Example: two codes in one pick target, one in another and three class codes give a badge of
    // 6. For a domain, only entries with a value whose spec belongs to that domain count, and keys
    // with no spec are skipped.
    RailRow.Scope -> PickTarget.entries.sumOf { it.read(draft).size } + draft.classCodes.size
}

@Composable
private fun RailCell(label: String, selected: Boolean, badge: Int, onClick: () -> Unit) {
    val c = DsTheme.colors
    // The background sits before clickable and padding, so the selected colour and the touch
    // target both cover the whole padded cell.
    Row(
        Modifier.fillMaxWidth().background(if (selected) c.bg else c.sur2).clickable(onClick = onClick)
            .heightIn(min = 48.dp).padding(horizontal = DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = if (selected) c.ph else c.ink2, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f), maxLines = 2)
        // The count pill is drawn only for a positive badge.
        if (badge > 0) Text("$badge", color = c.onPh, style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.background(c.ph, MaterialTheme.shapes.small).padding(horizontal = 5.dp))
    }
}

@Composable
private fun NavRow(label: String, value: String?, onClick: () -> Unit) {
    val c = DsTheme.colors
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).heightIn(min = 48.dp).padding(horizontal = DsSpace.margin),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = c.ink, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        if (value != null) Text(value, color = c.ph, style = MaterialTheme.typography.bodySmall, maxLines = 1)
        Icon(painterResource(R.drawable.ic_chevron_right), contentDescription = null, tint = c.ink3, modifier = Modifier.size(16.dp))
    }
}

/** 多选页：按组列出选项，点按以 code 切换；国家/地区可按名称过滤。 */
@Composable
private fun MultiPick(target: PickTarget, dict: DictionaryStore, selection: List<String>, onToggle: (String) -> Unit) {
    val c = DsTheme.colors
    // Keying remember on the target clears the search text whenever a different pick target is
    // shown.
    var filter by remember(target) { mutableStateOf("") }
    Column(Modifier.fillMaxSize()) {
        if (target.searchable) {
            // The search field only appears for searchable targets; otherwise filter stays empty
            // and every option is listed.
            DsSearchField(filter, "搜索", Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin), onValueChange = { filter = it }, onClear = { filter = "" })
        }
        LazyColumn(Modifier.fillMaxSize()) {
            target.groups(dict).forEach { (group, options) ->
                val shown = if (filter.isBlank()) options else options.filter { filter.trim() in it.label || filter.trim().equals(it.code, true) }
                // Groups with no matching options are skipped entirely, including their header.
                if (shown.isEmpty()) return@forEach
                // The "h:" and "o:group:" prefixes keep header keys apart from option keys, and
                // the same code apart when it appears in two groups; LazyColumn needs unique keys.
                item(key = "h:$group") {
                    Text(group, color = c.ink3, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.snug))
                }
                items(shown, key = { "o:$group:${it.code}" }) { opt ->
                    Row(
                        Modifier.fillMaxWidth().clickable(onClick = MultiPickToggleAction(onToggle, opt)).heightIn(48.dp)
                            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                    ) {
                        Text(opt.label, modifier = Modifier.weight(1f), color = c.ink, style = MaterialTheme.typography.bodyLarge)
                        if (opt.code in selection) {
                            Icon(painterResource(R.drawable.ic_check_circle_filled), contentDescription = "已选", modifier = Modifier.size(20.dp), tint = c.ph)
                        }
                    }
                }
            }
        }
    }
}

/** 单字段编辑：按字段种类给文本、数值区间、日期区间或开关。 */
@Composable
private fun FieldEditor(spec: SearchFieldSpec, entry: AdvancedFilters.RegistryEntry, onChange: (AdvancedFilters.RegistryEntry) -> Unit) {
    val c = DsTheme.colors
    Column(Modifier.fillMaxSize().padding(DsSpace.margin), verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        when (spec.kind) {
            // Text and exact fields share one plain text input and differ only in how the stored
            // text is used elsewhere.
            SearchFieldSpec.Kind.text, SearchFieldSpec.Kind.exact -> OutlinedTextField(
                value = entry.text.orEmpty(),
                onValueChange = { onChange(entry.copy(text = it)) },
                label = { Text(spec.label) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            SearchFieldSpec.Kind.intRange -> {
                IntField("最小值", entry.min) { onChange(entry.copy(min = it)) }
                IntField("最大值", entry.max) { onChange(entry.copy(max = it)) }
            }
            SearchFieldSpec.Kind.dateRange -> {
                DateField("起始日（yyyy-MM-dd）", entry.from) { onChange(entry.copy(from = it)) }
                DateField("截止日（yyyy-MM-dd）", entry.to) { onChange(entry.copy(to = it)) }
            }
            SearchFieldSpec.Kind.flag -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text(spec.label, color = c.ink, modifier = Modifier.weight(1f))
                Switch(checked = entry.flag, onCheckedChange = { onChange(entry.copy(flag = it)) })
            }
        }
        // The hint is shown under every kind of editor, and only when it is not blank.
        spec.hint?.takeIf { it.isNotBlank() }?.let { Text(it, color = c.ink3, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
private fun IntField(label: String, value: Int?, onChange: (Int?) -> Unit) {
    OutlinedTextField(
        value = value?.toString().orEmpty(),
        onValueChange = { t -> val d = t.filter(Char::isDigit).take(9); onChange(d.toIntOrNull()) },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** 日期输入：文本自留，解析成功或清空时才写回。 */
@Composable
private fun DateField(label: String, value: LocalDate?, onChange: (LocalDate?) -> Unit) {
    // Keying on value resets the text whenever the stored date changes, while a partial or invalid
    // entry stays only in this local text.
    var text by remember(value) { mutableStateOf(value?.toString().orEmpty()) }
    OutlinedTextField(
        value = text,
        onValueChange = { t ->
            text = t
            if (t.isBlank()) onChange(null) else runCatching { LocalDate.parse(t.trim()) }.getOrNull()?.let(onChange)
        },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** IPC 分类逐级下钻：部 → 大类 → 小类；勾选写入分类号，行尾箭头进入下一级。 */
@Composable
private fun ClassPicker(
    path: List<CodeLabel>,
    ipcTree: IpcTreeStore,
    selection: List<String>,
    onOpen: (CodeLabel) -> Unit,
    onToggle: (String) -> Unit,
) {
    val c = DsTheme.colors
    val st by ipcTree.state.collectAsStateWithLifecycle()
    // The load is requested once each time this page enters composition; the state flow above then
    // recomposes the page as the tree arrives.
    LaunchedEffect(Unit) { ipcTree.load() }
    // The children of the last path node are shown, and an empty code stands for the top level
    // when the path is empty.
    val rows = st.tree.children(path.lastOrNull()?.code.orEmpty())
    if (rows.isEmpty()) {
        Box(Modifier.fillMaxSize(), Alignment.Center) {
            // With no rows, loading takes precedence over failure, and failure over the plain "no
            // children" message.
            Text(if (st.loading) "加载中…" else if (st.failed) "分类加载失败" else "无下级分类", color = c.ink3)
        }
        return
    }
    LazyColumn(Modifier.fillMaxSize()) {
        items(rows, key = { it.code }) { row ->
            Row(Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(start = DsSpace.margin), verticalAlignment = Alignment.CenterVertically) {
                // Tapping the text toggles the class code; drilling down uses the separate arrow
                // button, so selecting and opening never trigger each other.
                Row(Modifier.weight(1f).clickable { onToggle(row.code) }.padding(vertical = DsSpace.block), verticalAlignment = Alignment.CenterVertically) {
                    Text("${row.code}  ${row.label}", color = if (row.code in selection) c.ph else c.ink, style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f), maxLines = 2)
                    if (row.code in selection) Icon(painterResource(R.drawable.ic_check), contentDescription = "已选", tint = c.ph, modifier = Modifier.size(18.dp))
                }
                // 小类（4 位）为最末级
                if (row.code.length < 4) {
                    IconButton(onClick = { onOpen(row) }) {
                        Icon(painterResource(R.drawable.ic_chevron_right), contentDescription = "下一级", tint = c.ink3, modifier = Modifier.size(16.dp))
                    }
                }
            }
        }
    }
}
