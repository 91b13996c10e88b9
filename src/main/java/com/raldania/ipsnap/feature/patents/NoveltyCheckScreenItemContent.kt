/*
 * Draws one novelty-hit card in a lazy list. Given an item index, it looks up the hit in items and
 * composes a clickable card with the patent row and an optional relevance line. A click sends the
 * patent to the view model and then calls the navigation callback. Change flags for scope and
 * index decide whether the body runs or the previous output is kept. Every group started on the
 * composer is ended before return, so start and end calls must stay paired.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.raldania.ipsnap.generated.model.NoveltyHit
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace

@OptIn(ComposeCompilerApi::class, InternalComposeApi::class)
class NoveltyCheckScreenItemContent(
    private val items: List<NoveltyHit>,
    private val ds: DsColors,
    private val viewModel: NoveltyCheckViewModel,
    private val onOpenPatent: (patentId: String) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Called once per visible item with the item scope, the index, the composer and a changed
     * mask, and composes the card for items[index].
     */
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Scope's state sits in bits 1–2 and index's in bits 4–5; a zero pair means the caller did
        // not report it, so it is checked here. Example: changed 0, scope same, index new gives
        // dirty 0b0100010.
        var dirty = changed
        if (changed and 0b0110 == 0) {
            dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        }
        if (changed and 0b00110000 == 0) {
            dirty = dirty or if (composer.changed(index)) 0b0100000 else 0b0010000
        }
        // Runs the body only when the mask shows a tracked input changed; otherwise the else
        // branch keeps the earlier output.
        if (composer.shouldExecute(dirty and 0b10010011 != 0b10010010, dirty and 0b0001)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }

            // The index must lie within items.size, or this lookup throws.
            val hit = items[index]
            // Paired with endReplaceGroup after the row is invoked; an unmatched start would
            // corrupt the composer's group structure.
            composer.startReplaceGroup(-1209990352)
            sourceInformation(composer, "CN(hit)*143@6091L186,138@5810L1311:NoveltyCheckScreen.kt#kn8avu")
            val row: @Composable () -> Unit = {
                // Whole hit row navigates to the patent detail.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(DsRadius.card))
                        .background(ds.sur)
                        .clickable {
                            val patent = hit.patent
                            // The patent is offered to snapshots before onOpenPatent runs, so it
                            // is already queued when navigation starts.
                            viewModel.snapshots.offer(patent)
                            onOpenPatent(patent.pid)
                        },
                ) {
                    PatentRow(
                        patent = hit.patent,
                        dict = viewModel.dictionaries,
                    )
                    // toInt drops the fraction, so a relevance of 87.9 shows as "相似度 87/100"; a
                    // null relevance yields no text.
                    val relevance = hit.relevance?.let { "相似度 ${it.toInt()}/100" }
                    if (relevance == null) {
                        // Each branch uses its own group key, and the null branch emits an empty
                        // group, so the slot layout stays consistent when relevance appears or
                        // disappears.
                        composer.startReplaceGroup(-1138192252)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-1138192251)
                        sourceInformation(composer, "*152@6627L10,150@6494L563")
                        Text(
                            text = relevance,
                            style = MaterialTheme.typography.bodySmall,
                            color = ds.ink3,
                            modifier = Modifier.padding(
                                start = DsSpace.margin,
                                end = DsSpace.margin,
                                bottom = DsSpace.block,
                            ),
                        )
                        composer.endReplaceGroup()
                    }
                }
            }
            // A composable lambda is invoked at runtime with the composer and a changed mask.
            @Suppress("UNCHECKED_CAST")
            val invokeRow = row as (Composer, Int) -> Unit
            // Passing 0 reports no known parameter state to the row lambda.
            invokeRow(composer, 0)
            composer.endReplaceGroup()

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the previously composed content for this item is reused as-is.
            composer.skipToGroupEnd()
        }
    }
}
