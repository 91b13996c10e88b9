package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.generated.model.WeeklyDigestResponse
import com.raldania.ipsnap.ui.components.DsAccent
import com.raldania.ipsnap.ui.components.DsBadge
import com.raldania.ipsnap.ui.components.DsClickCard
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.DsType

// Subscribed domains as a lazy column, or an empty state that links to the industry page.
@Composable
private fun DomainList(
    list: List<WatchRosterItem>,
    digests: Map<String, WeeklyDigestResponse>,
    onNeedDigest: (String) -> Unit,
    onAdd: () -> Unit,
    onUnsubscribe: (WatchRosterItem) -> Unit,
) {
    val colors = DsTheme.colors
    // The empty state replaces the list entirely, and its action leads to the industry page.
    if (list.isEmpty()) {
        EmptyState(
            "还没有订阅的领域",
            "在「行业」里选定一个技术分类后订阅，该范围的动向会在这里汇总。",
            "去行业页订阅" to onAdd,
        )
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        // Keying by id keeps each row's composition state attached to its item when the list
        // changes; ids must be unique, since LazyColumn rejects duplicate keys.
        items(list, key = { it.id }) { item ->
            val subId = item.domain_subscription_id
            // Digests are keyed by domain subscription id, so a row with no subscription id never
            // gets a digest and is passed null.
            val digest = subId?.let { digests[it] }
            DomainListItem(item, digest, onNeedDigest, onUnsubscribe, subId, colors)
        }
    }
}

// Watched patents as a lazy column, or an empty state without an action.
@Composable
private fun PatentList(
    list: List<WatchRosterItem>,
    store: DictionaryStore?,
    dictVersion: Int,
    onOpen: (String) -> Unit,
    onUnwatch: (WatchRosterItem) -> Unit,
) {
    val colors = DsTheme.colors
    if (list.isEmpty()) {
        EmptyState(
            "还没有盯防的专利",
            "在专利详情点准星盯防，它的到期、无效、转让等提醒会在这里汇总。",
        )
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        // Same id keying as the domain list; duplicate ids in the roster would fail here too.
        items(list, key = { it.id }) { item ->
            val patentAuthNo = item.patent_auth_no
            val canOpen = !patentAuthNo.isNullOrBlank()
            // A blank or missing auth number makes onClick null, so the card cannot be opened; the
            // extra null check lets the lambda capture a non-null String.
            DsClickCard(
                accent = if (item.isDeleted) DsAccent.Risk else DsAccent.Info,
                modifier = Modifier.fillMaxWidth(),
                border = true,
                onClick = if (canOpen && patentAuthNo != null) {
                    ({ onOpen(patentAuthNo) })
                } else null,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(Modifier.weight(1f)) {
                        // Only null falls through to the next value; a blank title is still shown
                        // as blank.
                        Text(
                            item.patent_title ?: patentAuthNo ?: "—",
                            style = DsType.cardTitle,
                            color = colors.textMain,
                        )

                        if (!patentAuthNo.isNullOrBlank()) {
                            Spacer(Modifier.height(5.dp))
                            Text(
                                patentAuthNo,
                                style = DsType.cardMeta.copy(fontFamily = FontFamily.Monospace),
                                color = colors.textSub,
                            )
                        }

                        Spacer(Modifier.height(5.dp))
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            item.patent_status?.takeIf { it.isNotBlank() }?.let { status ->
                                DsBadge(status, DsAccent.Neutral)
                            }

                            // take(10) keeps the first ten characters, so an ISO timestamp is cut
                            // to its yyyy-MM-dd part; a shorter string is shown whole.
                            item.patent_expire_date?.let { exp ->
                                Text(
                                    "到期 ${exp.take(10)}",
                                    style = DsType.detailMeta,
                                    color = colors.textSub,
                                )
                            }

                            // The chevron appears only when the card is clickable, matching the
                            // canOpen rule.
                            if (!patentAuthNo.isNullOrBlank()) {
                                Icon(
                                    Icons.Outlined.ChevronRight,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = colors.textFoot,
                                )
                            }
                            if (item.isDeleted) DsBadge("已清除", DsAccent.Risk)
                        }

                        // Pads in place of the auth-number line skipped above when there is no
                        // auth number.
                        if (patentAuthNo.isNullOrBlank()) {
                            Spacer(Modifier.height(10.dp))
                        }
                    }
                    Spacer(Modifier.width(12.dp))
                    SmallIconButton(DsRadius.small, { onUnwatch(item) }, icon = Icons.Outlined.Remove)
                }
            }
        }
    }
}
