/*
 * Renders one rival-list row by index as a RosterCard. It pulls the item's pulse and weekly digest
 * from maps, requests the digest when the row appears, and sends clicks and menu actions to the
 * given callbacks.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.data.getEntityDisplayName
import com.raldania.ipsnap.generated.model.AlertLevel
import com.raldania.ipsnap.generated.model.WeeklyDigestResponse
import com.raldania.ipsnap.ui.theme.DsColors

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
    @Composable
        operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // Both lookups use the display name, not item.id. A name with no entry gives null, which
        // hides the badge and shows the placeholder note instead of a digest body.
        val pulse = pulses[getEntityDisplayName(item)]
        val weekly = digests[getEntityDisplayName(item)]
        // The effect is keyed on the display name. The request fires when the row enters
        // composition and again only if the name in this slot changes, not on every recomposition.
        LaunchedEffect(getEntityDisplayName(item)) { onNeedDigest(getEntityDisplayName(item)) }
        RosterCard(
            title = getEntityDisplayName(item),
            subtitle = rivalSubtitle(item, pulse),
            badge = pulse?.event?.let { it.label to eventColor(it) },
            onClick = { onOpen(item.id, getEntityDisplayName(item)) },
            menu = { dismiss -> RivalListMenuContent(ds, onUnfollow, item, onSetAlerts)(dismiss) },
            note = if (weekly == null) "本期周报还没出，下一期会出现在这里。" else null,
            body = weekly?.let {
                @Composable {
                    WeeklyDigestCard(it)
                }
            },
        )
    }
}
