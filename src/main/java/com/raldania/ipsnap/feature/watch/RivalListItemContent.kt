package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.data.getEntityDisplayName
import com.raldania.ipsnap.generated.model.AlertLevel
import com.raldania.ipsnap.generated.model.WeeklyDigestResponse
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsInk
import com.raldania.ipsnap.ui.theme.DsSpace

class RivalListItemContent(
    private val items: List<WatchRosterItem>,
    private val pulses: Map<String, WatchViewModel.Pulse>,
    private val digests: Map<String, WeeklyDigestResponse>,
    private val onNeedDigest: (String) -> Unit,
    private val onOpen: (String, String) -> Unit,
    private val ds: DsColors,
    private val onUnfollow: (WatchRosterItem) -> Unit,
    private val onSetAlerts: (String, AlertLevel) -> Unit,
) {
    /**
     * Renders the row at index i; i must be a valid index into items.
     */
    @Composable
        operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // Pulses and digests are looked up by display name, not user_id, so rivals sharing a name
        // share both.
        val pulse = pulses[getEntityDisplayName(item)]
        val weekly = digests[getEntityDisplayName(item)]
        // Keyed on the display name, so the digest is requested when the row enters composition
        // and again only if the name changes, not on every recomposition.
        LaunchedEffect(getEntityDisplayName(item)) { onNeedDigest(getEntityDisplayName(item)) }
        // The note and section never show together: the note appears only while weekly is null.
        RosterCard(
            name = getEntityDisplayName(item),
            subtitle = rivalSubtitle(item, pulse),
            event = pulse?.event?.let { it.label to eventColor(it) },
            onClick = { onOpen(item.user_id, getEntityDisplayName(item)) },
            menu = { dismiss -> RivalListMenuContent(ds, onUnfollow, item, onSetAlerts)(dismiss) },
            note = if (weekly == null) "本期周报还没出，下一期会出现在这里。" else null,
            section = weekly?.let {
                @Composable {
                    Column {
                        Text(
                            "本期周报",
                            style = MaterialTheme.typography.titleSmall,
                            color = DsInk.one,
                        )
                        Text(
                            it.summary,
                            style = MaterialTheme.typography.bodySmall,
                            color = DsInk.two,
                            modifier = Modifier.padding(top = 2.dp, bottom = DsSpace.small),
                        )
                        // One line per signal as "title · body"; an empty list adds no lines.
                        it.signals.forEach { s ->
                            Text(
                                "${s.title} · ${s.body}",
                                style = MaterialTheme.typography.bodySmall,
                                color = DsInk.three,
                                modifier = Modifier.padding(bottom = 2.dp),
                            )
                        }
                    }
                }
            },
        )
    }
}
