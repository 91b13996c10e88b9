/*
 * Drives the discovery tab. It keeps one immutable State in a StateFlow, and every user action
 * (axis, scope, drill, breadcrumb, external locate) rewrites that snapshot. load fetches the axis
 * overview and the per-axis tree at the same time, caches the tree in tree and treeKey by axis and
 * scope, and drops any result whose axis or scope no longer matches. Locate requests from
 * DiscoveryLocate go through pick, which applies the path at once or parks it in pendingLocate
 * until load has installed the tree. On the geo axis, city boards are fetched per province and
 * tracked in State maps for boards, in-flight loads and failures.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.DiscoveryLocate
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.CodeCount
import com.raldania.ipsnap.generated.model.DiscoveryOverviewResponse
import com.raldania.ipsnap.generated.model.GeoCity
import com.raldania.ipsnap.generated.model.TechNode
import com.raldania.ipsnap.ui.components.MemberGateKind
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 发现 tab：按 IPC / CPC / 战新 / 国民经济 / 地域 五个维度浏览在库层级树。
 */
class DiscoveryViewModel @Inject constructor(
    internal val api: ApiClient,
    private val dictionaries: DictionaryStore,
    private val session: Session,
    internal val locate: DiscoveryLocate,
) : ViewModel() {

    /** 分析维度；key 为接口用的 taxonomy。 */
    enum class Axis(val key: String, val title: String) {
        /**
         * pick resolves an incoming taxonomy string by matching it against key, and applyOverview
         * compares key with the overview's view, so a key must equal the server's taxonomy string.
         */
        IPC("ipc", "IPC"),
        CPC("cpc", "CPC"),
        STRNEW("strnew", "战新"),
        NEC("nec", "国民经济"),
        GEO("geo", "地域"),
    }

    /** 数据库范围；key 为接口参数。 */
    enum class DbScope(val key: String, val title: String) {
        /**
         * key is passed as the dbScope argument to every volume, city and overview request;
         * applyOverview treats a missing meta.dbScope as "cn", which matches CN's key.
         */
        CN("cn", "中国"), US("us", "美国"), JP("jp", "日本"),
        GB("gb", "英国"), DE("de", "德国"), FR("fr", "法国"),
        CH("ch", "瑞士"), RU("ru", "俄罗斯"), KR("kr", "韩国"),
        EP("ep", "欧专局"), WO("wo", "WIPO"),
        OTHER("other", "其他国家和地区"), GLOBAL("global", "全球"),
        ;
        /** 短名：OTHER 缩写为「其他」。 */
        val shortName: String get() = if (this == OTHER) "其他" else title
        /**
         * fetchTree uses this to choose provinces instead of countries as the geo axis's first
         * level.
         */
        val isChina: Boolean get() = this == CN
    }

    /**
     * One entry in a tree level; fetchTree keeps only nodes with count > 0 and sorts each level by
     * count, highest first.
     */
    data class Node(
        val code: String,
        val name: String?,
        val count: Int,
        /** 战新轴：是否还有子节点。其它轴默认 false。 */
        val hasChildren: Boolean = false,
        /** IPC 旧版分类：非 null 表示此分类已废止，值为说明文字。 */
        val legacyNote: String? = null,
    ) {
        /**
         * fetchTree only sets legacyNote for IPC legacy subclasses, so other axes never produce
         * legacy nodes.
         */
        val isLegacy: Boolean get() = legacyNote != null
    }

    /**
     * Every write goes through _state.update with copy, so a coroutine that changes one field does
     * not undo another coroutine's changes to other fields.
     */
    data class State(
        val axis: Axis = Axis.IPC,
        val dbScope: DbScope = DbScope.CN,
        /** 当前层的候选节点。 */
        val nodes: List<Node> = emptyList(),
        val loading: Boolean = false,
        val errorText: String? = null,
        /** 在库树为空或总量为 0。 */
        val pending: Boolean = false,
        /** 下钻路径。 */
        val path: List<Node> = emptyList(),
        /** 树的校准说明。 */
        val calibration: String? = null,
        /** 在库树附带的说明。 */
        val note: String? = null,
        /** 当前轴 + 数据库的总览。 */
        val overview: DiscoveryOverviewResponse? = null,
        /** 总览 axisTop 转成的榜单行。 */
        val necRows: List<NecRow> = emptyList(),
        /** 总览序列的时间窗口标。 */
        val axisSeriesWindow: String? = null,
        /** 当前轴首层计数之和。 */
        val axisTotal: Int = 0,
        /** 地域轴的国家 / 省份两层榜。 */
        val geo: GeoLayers? = null,
        /** 省 code → 城市榜（按需拉取）。 */
        val cities: Map<String, CityBoard> = emptyMap(),
        val citiesLoading: Set<String> = emptySet(),
        val cityFailures: Map<String, CityFailure> = emptyMap(),
        /** 定位命中的节点 code（用于高亮）。 */
        val locateCode: String? = null,
        /** 跳转带来的查询词。 */
        val lastQuery: String = "",
        /** 已订阅的技术领域（taxonomy:code）。 */
        val subscribedTech: Set<String> = emptySet(),
    ) {
        /** 当前深度是否还能继续下钻。 */
        val canDrill: Boolean
            get() = when (axis) {
                // IPC and CPC trees have three levels (section → class → subclass), so with path
                // [A, A01] the shown nodes are subclasses and drilling stops there.
                Axis.IPC, Axis.CPC -> path.size < 2
                // The STRNEW tree is built from only levels 1 and 2, so drilling is possible only
                // from the root.
                Axis.STRNEW -> path.isEmpty()
                // NEC and GEO trees contain only the root list.
                Axis.NEC, Axis.GEO -> false
            }
    }

    /**
     * Both lists are kept because the geo tree's first level uses just one of them, chosen by
     * DbScope.isChina.
     */
    data class GeoLayers(val countries: List<Node>, val provinces: List<Node>)
    /**
     * A blank meta note is stored as null.
     */
    data class CityBoard(val items: List<GeoCity>, val note: String?)
    /** 单省城市拉取失败：文案、是否可重试、会员门槛类型。 */
    data class CityFailure(
        val text: String, val retryable: Boolean,
        val gate: MemberGateKind? = null,
    )

    /** 在库层级树：父 code → 子节点（根为 ""）。 */
    private data class Tree(
        val children: Map<String, List<Node>>,
        val total: Int, val note: String?, val calibration: String?,
    )

    /**
     * The single source of truth; UI reads it through the read-only state below.
     */
    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Axis and scope of the cached tree; pick compares this with the current pair to decide
     * whether the tree can be used without reloading.
     */
    private var treeKey: Pair<Axis, DbScope>? = null
    private var tree: Tree? = null
    /**
     * Filled once from ipcTree, which takes no scope, and reused for every later IPC load in this
     * ViewModel.
     */
    private var ipcNames: Map<String, String>? = null
    /**
     * Written by fetchTree on the geo axis, cleared by setScope, and copied into State.geo when a
     * geo load succeeds.
     */
    private var geoLayers: GeoLayers? = null
    /** 换轴 / 换数据库时，等树加载完成后再应用的定位路径。 */
    private var pendingLocate: List<String>? = null

    /**
     * Collects for the lifetime of viewModelScope; null values mean nothing is waiting.
     */
    init {
        // 接收外部跳转的定位请求。
        viewModelScope.launch { locate.pending.collect { p ->
            if (p == null) return@collect
            // pick may change the axis and start a load; consume runs only after pick has
            // returned.
            pick(p.taxonomy, p.path, p.query)
            locate.consume()
        } }
    }

    /**
     * IPC maps to "tech" here although its Axis.key is "ipc"; every other axis maps to its key.
     */
    fun getNodeAxis(axis: Axis): String =
        when (axis) {
            Axis.IPC -> "tech"
            Axis.CPC -> "cpc"
            Axis.STRNEW -> "strnew"
            Axis.NEC -> "nec"
            Axis.GEO -> "geo"
        }

    /** 取时间串的日期部分（前 10 个字符）。 */
    private fun asOfDay(s: String?): String? = s?.takeIf { it.length >= 10 }?.substring(0, 10)

    /**
     * Same axis is a no-op. Otherwise path, nodes and overview rows are cleared so the previous
     * axis's data is not shown while loading; load drops the cached tree because treeKey no longer
     * matches.
     */
    fun setAxis(a: Axis) {
        if (_state.value.axis == a) return
        _state.update { it.copy(axis = a, path = emptyList(), nodes = emptyList(),
            overview = null, necRows = emptyList(), axisSeriesWindow = null,
            locateCode = null) }
        load()
    }

    /** 点进一个节点：有在库子节点就下钻一层，返回是否真的钻了。 */
    fun drill(node: Node): Boolean {
        // Reads the cached tree only and ignores canDrill; it returns false for a node with no
        // stored children or when the tree is still null.
        val kids = childrenOf(node.code)
        if (kids.isEmpty()) return false
        // Appends the node to the breadcrumb and shows its children, clearing any locate
        // highlight.
        _state.update { it.copy(path = it.path + node, nodes = kids, locateCode = null) }
        return true
    }

    /** 回到面包屑第 depth 层。 */
    fun popTo(depth: Int) {
        // take(depth) keeps the first depth steps: with path [A, A01], popTo(1) leaves [A] showing
        // A's children, and popTo(0) returns to the root list.
        _state.update { st ->
            val np = st.path.take(depth)
            val parent = np.lastOrNull()?.code.orEmpty()
            st.copy(path = np, nodes = childrenOf(parent), locateCode = null)
        }
    }

    /**
     * Root children are stored under "". Returns empty while the tree is null, for example between
     * an axis or scope change and the end of the load.
     */
    fun childrenOf(parent: String): List<Node> = tree?.children?.get(parent).orEmpty()

    /**
     * The path is kept here; load later repairs it against the new scope's tree.
     */
    fun setScope(s: DbScope) {
        if (_state.value.dbScope == s) return
        // Geo layers and all city data belong to one scope, so they are discarded before
        // reloading.
        geoLayers = null
        _state.update { it.copy(dbScope = s, nodes = emptyList(),
            geo = null, cities = emptyMap(), citiesLoading = emptySet(),
            cityFailures = emptyMap()) }
        load()
    }

    /** 地域轴：拉某省城市榜（按 dbScope）；加载中时跳过，已缓存时除非 force 也跳过。 */
    fun loadCities(province: String, force: Boolean = false) {
        // This snapshot fixes the scope used for the request and for the staleness checks in both
        // callbacks.
        val st = _state.value
        // Only one request per province runs at a time; a cached board is refetched only with
        // force.
        if ((!force && province in st.cities) || province in st.citiesLoading) return
        // The province is marked as loading and its old failure is removed before launching, so
        // the UI does not show both at once.
        _state.update { it.copy(citiesLoading = it.citiesLoading + province,
            cityFailures = it.cityFailures - province) }
        viewModelScope.launch {
            // Asks for the scope captured when the call was made; a result that lands after the
            // scope has changed is dropped.
            runCatching { api.geoCities(province, st.dbScope.key) }
                .onSuccess { g ->
                    _state.update { if (it.dbScope != st.dbScope) return@update it; it.copy(
                        cities = it.cities + (province to
                            CityBoard(g.items, g.meta.note?.ifBlank { null })),
                        citiesLoading = it.citiesLoading - province,
                    ) }
                }
                .onFailure { e ->
                    val api = e as? ApiError
                    // 未开通 / 限流 / 未登录不可重试；未开通与限流附会员门槛入口。
                    _state.update { if (it.dbScope != st.dbScope) return@update it; it.copy(
                        citiesLoading = it.citiesLoading - province,
                        cityFailures = it.cityFailures + (province to CityFailure(
                            ErrorText.of(e),
                            retryable = api == null ||
                                !(api.isNotEntitled() || api.isRateLimited() ||
                                    api.isUnauthorized()),
                            gate = when {
                                // For example, a rate-limited ApiError gives retryable false with
                                // SLOTS_FULL, an unauthorized error gives retryable false with no
                                // gate, and any non-ApiError exception stays retryable.
                                api?.isNotEntitled() == true -> MemberGateKind.NOT_ENTITLED
                                api?.isRateLimited() == true -> MemberGateKind.SLOTS_FULL
                                else -> null
                            },
                        )),
                    ) }
                }
        }
    }

    /**
     * 外部跳转定位：同轴且树已就位时直接定位，否则记下路径并重新加载。
     */
    fun pick(taxonomy: String, path: List<String>, query: String) {
        // A taxonomy that matches no Axis.key makes pick do nothing.
        val axis = Axis.entries.firstOrNull { it.key == taxonomy } ?: return
        val axisChanged = _state.value.axis != axis
        // The axis is set before load reads the state, so load fetches the new axis.
        _state.update { it.copy(axis = axis, lastQuery = query) }
        // Locate at once only when the axis is unchanged and the cached tree was built for this
        // axis and the current scope.
        if (!axisChanged && treeKey == (axis to _state.value.dbScope)) {
            applyLocate(path)
        } else {
            // A later pick before the load finishes overwrites this, so the newest request wins.
            pendingLocate = path
            // Same reset as setAxis, so nothing from the old axis stays on screen.
            _state.update { it.copy(path = emptyList(), nodes = emptyList(),
                overview = null, necRows = emptyList(), axisSeriesWindow = null,
                locateCode = null) }
            load()
        }
    }

    /**
     * The locate highlight is cleared together with the query.
     */
    fun clearQuery() = _state.update { it.copy(lastQuery = "", locateCode = null) }

    /** 刷新已登录账号的技术订阅清单；未登录时清空。 */
    fun refreshRoster() {
        // Logged-out users get an empty set without any request.
        if (!session.isLoggedIn()) {
            _state.update { it.copy(subscribedTech = emptySet()) }
            return
        }
        viewModelScope.launch {
            // On failure the previous set is kept unchanged.
            val rows = runCatching { api.subscriptions() }.getOrNull() ?: return@launch
            // Only rows with dimension "tech" count, each keyed as "taxonomy:code", e.g.
            // "ipc:A01"; rows without a taxonomy or code are skipped.
            val set = rows.items.filter { it.dimension == "tech" }
                .mapNotNull { row ->
                    val tx = row.target.taxonomy ?: return@mapNotNull null
                    val c = row.target.code ?: return@mapNotNull null
                    "$tx:$c"
                }.toSet()
            _state.update { it.copy(subscribedTech = set) }
        }
    }

    /**
     * 把定位路径逐段落到树上：末段有子节点则钻进去，否则停在其父层并高亮末段；
     * 地域轴只在当前层命中末段时高亮。
     */
    private fun applyLocate(codes: List<String>) {
        // An empty path leaves the state untouched.
        if (codes.isEmpty()) return
        val st = _state.value
        // The geo tree is flat, so nothing is drilled; only a code in the current list is
        // highlighted.
        if (st.axis == Axis.GEO) {
            val last = codes.last()
            if (nodes().any { it.code == last }) _state.update { it.copy(locateCode = last) }
            return
        }
        val chain = mutableListOf<Node>()
        // Walks down from the root and stops at the first code not found. For codes [A, A01, A01B]
        // where A01B has no children: chain is [A, A01, A01B], path becomes [A, A01], nodes are
        // A01's children, and A01B is highlighted.
        for (code in codes) {
            val parent = chain.lastOrNull()?.code.orEmpty()
            val child = childrenOf(parent).firstOrNull { it.code == code } ?: break
            chain += child
        }
        // No code matched at the root, so the current view is kept.
        if (chain.isEmpty()) return
        val leaf = chain.last()
        val hasKids = childrenOf(leaf.code).isNotEmpty()
        // When the last node has children, the view drills into it with no highlight.
        val path = if (hasKids) chain.toList() else chain.dropLast(1)
        val parent = path.lastOrNull()?.code.orEmpty()
        _state.update {
            it.copy(path = path, nodes = childrenOf(parent),
                locateCode = if (hasKids) null else leaf.code)
        }
    }

    /** 当前层节点。 */
    private fun nodes(): List<Node> = _state.value.nodes

    /** 拉当前轴 + 数据库的总览与在库层级树。 */
    fun load() {
        // Captured axis and scope drive both requests and the later staleness checks.
        val st = _state.value
        // A different key drops the cache, so childrenOf returns empty until the new tree arrives.
        if (treeKey != (st.axis to st.dbScope)) { tree = null; treeKey = null }
        _state.update { it.copy(loading = true, errorText = null) }
        viewModelScope.launch {
            // 总览与本轴取数并发
            val overview = async { runCatching { api.discoveryOverview(st.axis.key, st.dbScope.key) } }
            // Runs in its own child coroutine, so overview rows can appear before the tree
            // finishes.
            launch { applyOverview(overview.await().getOrNull()) }
            // getOrThrow turns an overview failure into a tree failure, which matters only on the
            // NEC axis.
            runCatching { fetchTree(st.axis, st.dbScope) { overview.await().getOrThrow() } }
                .onSuccess { t ->
                    if (_state.value.axis != st.axis || _state.value.dbScope != st.dbScope) return@onSuccess
                    tree = t; treeKey = st.axis to st.dbScope
                    // The root list decides pending: an empty root or a zero total marks the tree
                    // as pending.
                    val l1 = t.children[""].orEmpty()
                    _state.update { cur ->
                        // 按新树重新对上原路径，断在第一个找不到的节点
                        val repaired = mutableListOf<Node>()
                        // Each breadcrumb step is looked up again under its repaired parent; for
                        // example, [A, A01] becomes [A] when the new scope has no A01 under A.
                        for (step in cur.path) {
                            val parent = repaired.lastOrNull()?.code.orEmpty()
                            val hit = t.children[parent].orEmpty()
                                .find { it.code == step.code } ?: break
                            repaired += hit
                        }
                        val par = repaired.lastOrNull()?.code.orEmpty()
                        cur.copy(loading = false, errorText = null,
                            nodes = t.children[par].orEmpty(),
                            path = repaired,
                            calibration = t.calibration, note = t.note,
                            axisTotal = t.total, geo = if (st.axis == Axis.GEO) geoLayers else cur.geo,
                            pending = l1.isEmpty() || t.total == 0)
                    }
                    // This runs after the new tree and path are in place, because applyLocate
                    // reads tree and the current nodes.
                    pendingLocate?.let { mark -> pendingLocate = null; applyLocate(mark) }
                }
                .onFailure { e ->
                    if (_state.value.axis != st.axis || _state.value.dbScope != st.dbScope) return@onFailure
                    _state.update {
                        // pending is cleared so an error does not also show the empty-tree state.
                        it.copy(loading = false, errorText = ErrorText.of(e), pending = false)
                    }
                }
        }
    }

    internal fun applyOverview(o: DiscoveryOverviewResponse?) {
        if (o == null) return
        _state.update { cur ->
            // 只接受与当前轴、数据库一致的总览
            if (o.view != cur.axis.key || (o.meta.dbScope ?: "cn") != cur.dbScope.key) return@update cur
            cur.copy(
                overview = o,
                necRows = o.axisTop.map { NecRow(it.code, it.name, it.pubCount, it.yoy, it.series) },
                axisSeriesWindow = o.axisSeriesWindow,
            )
        }
    }

    /** 按轴拉在库层级树；国民经济轴用总览的 axisTop。 */
    private suspend fun fetchTree(
        axis: Axis, scope: DbScope,
        overviewAwait: suspend () -> DiscoveryOverviewResponse,
    ): Tree = when (axis) {
        Axis.IPC -> {
            // Section, class and subclass labels from ipcTree go into one code → label map.
            if (ipcNames == null) {
                val t = api.ipcTree()
                ipcNames = buildMap {
                    t.sections?.forEach { put(it.code, it.label) }
                    t.classes?.forEach { put(it.code, it.label) }
                    t.subclasses?.forEach { put(it.code, it.label) }
                }
            }
            val names = ipcNames
            val v = api.ipcVolumes(scope.key)
            val children = buildMap {
                // Root level holds the sections with a count above zero, highest count first,
                // named through ipcNames.
                put("", v.sections.filter { n -> n.count > 0 }.sortedByDescending { n -> n.count }.map { n -> n.toNode(names) })
                // Classes are grouped under their section by first character, e.g. "A01" under
                // "A".
                v.classes.groupBy { it.code.take(1) }.forEach { (s, xs) ->
                    put(s, xs.filter { it.count > 0 }.sortedByDescending { it.count }.map { it.toNode(names) })
                }
                // 已废止的旧版子类与现行子类按父类合并
                val legacyByParent = (v.legacySubclasses ?: emptyList()).filter { it.count > 0 }
                    .groupBy { it.code.take(3) }
                // Subclasses are grouped by their first three characters, e.g. "A01B" under "A01";
                // legacy subclasses with the same parent are merged into the same list.
                val existingByParent = v.subclasses.filter { it.count > 0 }.groupBy { it.code.take(3) }
                (existingByParent.keys + legacyByParent.keys).forEach { s ->
                    val kids = existingByParent[s].orEmpty().map { it.toNode(names) } +
                        legacyByParent[s].orEmpty().map { d ->
                            Node(d.code, d.label.ifEmpty { d.nameEn.ifEmpty { null } }, d.count,
                                legacyNote = legacyNote(d.deprecatedIn, d.replacedBy))
                        }
                    // Current and legacy subclasses are sorted together by count.
                    put(s, kids.sortedByDescending { it.count })
                }
            }
            // The total is the sum of the root sections only.
            Tree(
                children = children,
                total = children[""].orEmpty().sumOf { it.count },
                note = v.meta.note,
                calibration = null,
            )
        }
        // Same three-level layout as IPC, but names come directly from the volume response.
        Axis.CPC -> {
            val v = api.cpcVolumes(scope.key)
            val children = buildMap {
                put("", v.sections.filter { n -> n.count > 0 }.sortedByDescending { n -> n.count }.map { Node(it.code, it.name, it.count) })
                v.classes.filter { it.count > 0 }.groupBy { it.code.take(1) }.forEach { (s, xs) ->
                    put(s, xs.sortedByDescending { it.count }.map { Node(it.code, it.name, it.count) })
                }
                v.subclasses.filter { it.count > 0 }.groupBy { it.code.take(3) }.forEach { (s, xs) ->
                    put(s, xs.sortedByDescending { it.count }.map { Node(it.code, it.name, it.count) })
                }
            }
            Tree(
                children = children,
                total = children[""].orEmpty().sumOf { it.count },
                note = v.meta.note,
                calibration = null,
            )
        }
        // coroutineScope makes a failure of either request fail the whole fetch.
        Axis.STRNEW -> coroutineScope {
            // 顶层与子层并发拉取
            val top = async { api.discoveryTech("strnew", 1, dbScope = scope.key) }
            val sub = async { api.discoveryTech("strnew", 2, dbScope = scope.key) }
            val t = top.await(); val s = sub.await()
            val children = buildMap {
                put("", t.items.map { it.toNode() }.filter { n -> n.count > 0 }.sortedByDescending { n -> n.count })
                // Level-2 items are filed under their parentCode; a missing parent files them into
                // "" and they are merged and re-sorted with the root list.
                s.items.groupBy { it.parentCode.orEmpty() }.forEach { (p, xs) ->
                    put(p, (this[p].orEmpty() + xs.map { it.toNode() }.filter { n -> n.count > 0 }).sortedByDescending { n -> n.count })
                }
            }
            Tree(
                children = children,
                total = children[""].orEmpty().sumOf { it.count },
                note = t.meta.note,
                calibration = null,
            )
        }
        // NEC makes no extra request and awaits the shared overview from load.
        Axis.NEC -> {
            val v = overviewAwait()
            val rows = v.axisTop.map { Node(it.code, it.name, it.pubCount) }
                .filter { it.count > 0 }.sortedByDescending { it.count }
            Tree(
                children = mapOf("" to rows), total = rows.sumOf { it.count }, note = v.meta.note, calibration = null,
            )
        }
        Axis.GEO -> {
            // Unlike the other axes, geo lists are not filtered by count.
            val g = api.geoVolumes(scope.key)
            // Dictionaries are loaded before the country and province names are looked up.
            dictionaries.load()
            val countries = g.countries.sortedByDescending { it.count }
                .map { Node(it.code, dictionaries.countryName(it.code), it.count) }
            val provinces = g.provinces.sortedByDescending { it.count }
                .map { Node(it.code, dictionaries.provinceName(it.code), it.count) }
            geoLayers = GeoLayers(countries, provinces)
            // 中国库首层为省份，其余为国家
            val l1 = if (scope.isChina) provinces else countries
            Tree(
                children = mapOf("" to l1), total = l1.sumOf { it.count },
                note = g.meta.note?.ifBlank { null }, calibration = null,
            )
        }
    }

    /**
     * Up to four successors are listed. For example, with replacedBy [a, b, c, d, e] the note
     * reads "<deprecatedIn> · 接替 a / b / c / d 等 5 个"; with an empty list it is just deprecatedIn.
     */
    private fun legacyNote(deprecatedIn: String?, replacedBy: List<String>): String? =
        if (replacedBy.isEmpty()) deprecatedIn
        else {
            val head = replacedBy.take(4).joinToString(" / ")
            val tail = if (replacedBy.size > 4) " 等 ${replacedBy.size} 个" else ""
            "$deprecatedIn · 接替 $head$tail"
        }

    /**
     * The name is null when names is null or has no label for the code.
     */
    private fun CodeCount.toNode(names: Map<String, String>?) = Node(code, names?.get(code), count)

    /**
     * A TechNode's pubCount becomes the node count, and hasChildren is carried over.
     */
    private fun TechNode.toNode() = Node(code, name, pubCount, hasChildren)
}
