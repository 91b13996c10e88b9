/*
 * Renders the landing page for one report kind, resolved from an optional id, and builds a model
 * whose collected state decides which sections appear. The search text lives in this composable,
 * while the model tracks the selection, the suggestion lock, the hit lists and the recents. Picks
 * from the latest entries, the browse letters and the recents write into the query and call back
 * into the model. Once a selection exists, the selection section replaces the idle sections. Card
 * and selection taps start InspectionActivity from the application context, with extras built from
 * the kind, a code, a title and the selection's date range.
 */
package com.raldania.ipsnap.feature.reports

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.LocalDsColors

/**
 * Report landing screen for one [ReportKind]: a search field with its
 * filter-badge, latest entries, browse section, selection and recents,
 * followed by the feature cards, the highlights and a short lead note.
 */
@Composable
fun ReportLandingScreen(onBack: () -> Unit = {}, initialReportId: String? = null) {
    // Keyed on initialReportId, so a different id yields a new kind, and through the key on the
    // next line a new model. The same id keeps the existing model across recompositions.
    val kind = remember(initialReportId) { ReportKind.fromId(initialReportId) }
    val model = remember(kind) {
        ReportLandingViewModel(kind, ServiceLocator.dictionaryStore, ServiceLocator.adminData)
    }
    val keyboard = LocalSoftwareKeyboardController.current
    val colors = LocalDsColors.current

    val store = ServiceLocator.dictionaryStore
    // Reading through the delegate makes every later use of state recompose when the model emits a
    // new value.
    val state by model.state.collectAsState()

    // Snapshot of the "Last refreshed" timestamp, taken once per model.
    val lastRefreshed = remember(model) { (model.admin as AppAdminData).manifestUpdatedAtMs }

    // The query is kept here rather than in the model, and rememberSaveable restores it after
    // configuration changes. The model only learns of text changes indirectly, through
    // unlockSuggestions, pick and clearSelection.
    var query by rememberSaveable { mutableStateOf("") }
    // Read on each recomposition from the current state, so the badge below always shows the
    // latest selection's title.
    val filterTitle = state.selection.filterTitle

    // Clears or replaces the text and re-arms suggestions without touching the selection. The
    // filter badge's clear action passes an empty string here.
    val onQueryChange: (String) -> Unit = {
        query = it
        model.unlockSuggestions()
    }
    // Selection dates are read from model.currentSelection at tap time, not from the collected
    // state. Each optional extra is added only when its value is non-null.
    val onOpenInspection: (String?, String?) -> Unit = { code, title ->
        ServiceLocator.application.startActivity(
            Intent(ServiceLocator.application, InspectionActivity::class.java).apply {
                // The inspection window name comes from the kind, so every report opens its own
                // main page.
                putExtra(InspectionExtras.MAIN_WINDOW, kind.inspectionWindowName)
                code?.let { putExtra(InspectionExtras.FILTER_TVKCODE, it) }
                title?.let { putExtra(InspectionExtras.FILTER_TITLE, it) }
                model.currentSelection?.filterFrom?.let { fromDate ->
                    putExtra(InspectionExtras.DATE_FROM_SQL, store.formatSqlDate(fromDate))
                }
                model.currentSelection?.filterTo?.let { toDate ->
                    putExtra(InspectionExtras.DATE_TO_SQL, store.formatSqlDate(toDate))
                }
                // Starting an activity from a non-Activity context such as the application
                // requires FLAG_ACTIVITY_NEW_TASK. Without it, Android throws at startActivity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            },
        )
    }
    val onOpenCode: (String) -> Unit = { code -> onOpenInspection(code, null) }
    val onCard: (FeatureCard, String?) -> Unit = { card, code ->
        when (kind) {
            // This branch ignores both the card and the code, so every DB card opens the same
            // fixed window.
            ReportKind.DB -> {
                // DB Process Overview → SP per Application.
                ServiceLocator.application.startActivity(
                    Intent(ServiceLocator.application, InspectionActivity::class.java).apply {
                        putExtra(
                            InspectionExtras.MAIN_WINDOW,
                            "SP Per Application - Android.html",
                        )
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            }
            // For TMK Amendments, card.action is the target drill-down
            // filename, passed as MAIN_WINDOW with no filter.
            ReportKind.TRADE_MARK -> {
                // code is the card's action (see the onClick below). When it is null, no
                // MAIN_WINDOW extra is set at all.
                ServiceLocator.application.startActivity(
                    Intent(ServiceLocator.application, InspectionActivity::class.java).apply {
                        code?.let { putExtra(InspectionExtras.MAIN_WINDOW, it) }
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            }
            else -> {
                // Patent reports filter by tviCode and the others by tvkCode. takeIf sends null
                // when nothing is selected, so only the card title becomes a filter.
                val selectedCode =
                    if (kind == ReportKind.PATENT) state.selection.tviCode else state.selection.tvkCode
                onOpenInspection(selectedCode.takeIf { state.hasSelection }, card.title)
            }
        }
    }

    // The top bar's glossary action is an empty lambda, so tapping it does nothing.
    ReportLandingTopBar(
        kind = kind,
        lastRefreshedMs = lastRefreshed,
        onBack = onBack,
        onGlossary = {},
    )

    Scaffold(containerColor = IpsnapColors.bgBase) { inner ->
        LazyColumn(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize(),
            contentPadding = PaddingValues(
                start = DsSpace.margin,
                top = DsSpace.margin,
                end = DsSpace.margin,
                bottom = DsSpace.section,
            ),
        ) {
            item {
                // The three lambdas handle, in order, a text change, the clear button and hiding
                // the keyboard. The change handler unlocks suggestions only if they are currently
                // locked.
                SearchField(
                    kind,
                    query,
                    state.suggesting,
                    { value ->
                        query = value
                        // Re-arming the picker on a fresh keystroke so a deliberate
                        // edit immediately surfaces the dropdown again.
                        if (state.suggestLocked) model.unlockSuggestions()
                    },
                    {
                        // Clearing empties the local text and also drops the model's selection,
                        // which brings back the idle sections.
                        query = ""
                        model.clearSelection()
                    },
                    { keyboard?.hide() },
                )
            }

            // Post-pick filter-badge under the search box.
            if (state.suggestLocked) {
                // The item is emitted whenever suggestions are locked, but it stays empty if the
                // selection has no title.
                item {
                    if (filterTitle.isNotEmpty()) {
                        FilterBadge(
                            label = "Title: $filterTitle",
                            onClear = { onQueryChange("") },
                        )
                    }
                }
            }

            // Idle: the latest entries (only when there are any) and the browse section.
            if (!state.hasSelection) {
                // The list is chosen by kind, patent hits or entity hits, and the section is
                // emitted only when that list is non-empty.
                if ((if (kind == ReportKind.PATENT) state.patentHits else state.entityHits).isNotEmpty()) {
                    item {
                        LatestRefreshedSection(
                            kind = kind,
                            entries = if (kind == ReportKind.PATENT) state.patentHits else state.entityHits,
                            store = store,
                            onPick = { entry ->
                                // Populate the search text and lock the picker so
                                // the keyboard collapses and the suggestion
                                // dropdown hides.
                                model.pick(entry)
                                query = if (kind == ReportKind.PATENT) entry.title else entry.code
                                keyboard?.hide()
                            },
                        )
                    }
                }
                // Picking a letter only puts it into the query. The model is unlocked so the
                // suggestion dropdown can react to the new text.
                item {
                    BrowseSection(
                        available = model.alphabetAvailability(),
                        onPick = { letter ->
                            query = letter
                            if (state.suggestLocked) model.unlockSuggestions()
                        },
                    )
                }
            }

            // Shown instead of the latest and browse sections, because the idle block above
            // requires no selection.
            if (state.hasSelection) {
                item {
                    SelectionSection(
                        selection = state.selection,
                        store = store,
                        onOpenInspection = onOpenInspection,
                        onOpenCode = onOpenCode,
                    )
                }
            }

            // Recents appear only while idle. Picking one sets the text and unlocks suggestions,
            // but does not call model.pick.
            if (state.recents.isNotEmpty() && !state.hasSelection) {
                item {
                    RecentsSection(
                        recents = state.recents,
                        onPick = { recent ->
                            query = recent
                            model.unlockSuggestions()
                            keyboard?.hide()
                        },
                    )
                }
            }

            // Gap before the feature cards.
            item { Spacer(DsSpace.section) }

            // Components of <report> — 2x2 icon-card grid. Tapping
            // opens that card's drill-down.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(DsSpace.rowSoft)) {
                    FeaturesSectionHeader(subSub = kind.componentsSubline)
                    // Cards are laid out two per row. For example, three cards become the rows [a,
                    // b] and [c].
                    for (rowCards in kind.featureCards.chunked(2)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(DsSpace.rowSoft),
                        ) {
                            for (card in rowCards) {
                                // Each card passes its own action as the code, which onCard uses
                                // only for TRADE_MARK.
                                FeaturesCard(
                                    card = card,
                                    modifier = Modifier.weight(1f),
                                    onClick = { onCard(card, card.action) },
                                )
                            }
                            // A lone card in the last row is paired with an equally weighted
                            // spacer, so it keeps half the width instead of stretching across the
                            // row.
                            if (rowCards.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }

            // Gap before the highlights.
            item { Spacer(DsSpace.section) }

            // The highlights depend only on the kind, not on the query or the selection.
            item { HighlightsGrid(kind) }

            // Bottom contextual line.
            item {
                // This gap sits inside the note's item, so the note panel keeps its spacing from
                // the highlights.
                Spacer(DsSpace.section)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(DsRadius.card))
                        .background(colors.ph.copy(alpha = 0.06f))
                        .padding(DsSpace.margin),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.row),
                ) {
                    // The lead paragraph and the caveat use the ink2 and ink3 colors respectively,
                    // inside a panel tinted with the kind's ph color at 6% alpha.
                    Text(
                        text = kind.leadParagraph,
                        color = colors.ink2,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        text = kind.leadCaveat,
                        color = colors.ink3,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
