package com.raldania.ipsnap.feature.discovery

import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.TaxNode
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Process-wide taxonomy index for local search over the WHOLE catalog (not just the calls
 * loaded so far). The backend packs the taxonomy tree into the response; we flatten it
 * to lowercase haystacks once and substring/prefix-score in-process on every search
 * (code-prefix → name-prefix → alias → contains), so a pasted code jumps straight to its
 * node even when that node's calls haven't been fetched yet. @Singleton so every caller
 * shares one copy; re-fetched only when the server's `version` changes.
 */
@Singleton
class TaxIndexStore @Inject constructor(private val api: ApiClient) {
    private var version: String? = null
    private var nodes: List<TaxNode> = emptyList()
    private var haystacks: List<Haystack> = emptyList()
    private var taxonomies: List<Pair<String, String>> = emptyList() // id → label
    var loaded: Boolean = false
        private set
    var failed: Boolean = false
        private set

    suspend fun load() {
        val res = runCatching { api.taxIndex() }.getOrNull()
        if (res == null) {
            // A failed refresh keeps the previous index; failed is set only when nothing has
            // loaded yet.
            failed = !loaded
            return
        }
        failed = false
        // The same version is already loaded, so the built haystacks are kept instead of being
        // rebuilt.
        if (res.version == version && loaded) return
        nodes = res.nodes
        // haystacks[i] must describe nodes[i], because search maps a haystack's position back into
        // nodes.
        haystacks = res.nodes.map {
            Haystack(it.name.lowercase(), it.code.lowercase(), it.aliases.map { a -> a.lowercase() })
        }
        taxonomies = res.meta.taxonomies.map { it.id.value to it.label }
        version = res.version
        loaded = true
    }

    /** Per-taxonomy local matches, ranked, top [limitPerGroup] each (groups in the index's
     * taxonomy order, empty groups dropped). */
    fun search(term: String, limitPerGroup: Int = 8): List<TaxSearchGroup> {
        val q = term.trim().lowercase()
        // A blank or whitespace-only term yields no groups.
        if (q.isEmpty()) return emptyList()
        val hits = buildList {
            haystacks.forEachIndexed { i, h ->
                val s = score(q, h)
                if (s != null) add(nodes[i] to s)
            }
        }
        if (hits.isEmpty()) return emptyList()
        val byTax = hits.groupBy { it.first.taxonomy.value }
        // Only taxonomies listed in the index meta produce groups, so hits in any other taxonomy
        // are dropped.
        return taxonomies.mapNotNull { (id, label) ->
            val group = byTax[id]?.sortedWith(
                compareBy<Pair<TaxNode, Int>> { it.second }
                    .thenByDescending { it.first.count ?: 0 }
                    .thenBy { it.first.level },
            ) ?: return@mapNotNull null
            // total counts every match before the limit, so 20 hits with the default limit give 8
            // nodes and a total of 20.
            TaxSearchGroup(id, label, group.take(limitPerGroup).map { it.first }, group.size)
        }
    }

    // 0 = code prefix, 1 = name prefix, 2 = alias prefix, 3 = alias contains, 4 = name
    // contains, 5 = code contains, null = no match.
    private fun score(q: String, h: Haystack): Int? = when {
        // The first matching branch wins: for q "ab", code "abx" scores 0 even if the name also
        // starts with "ab".
        h.code.startsWith(q) -> 0
        h.name.startsWith(q) -> 1
        h.aliases.any { it.startsWith(q) } -> 2
        h.aliases.any { it.contains(q) } -> 3
        h.name.contains(q) -> 4
        h.code.contains(q) -> 5
        else -> null
    }

    private class Haystack(val name: String, val code: String, val aliases: List<String>)
}
