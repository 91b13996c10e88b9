/*
 * Shows a Material 3 modal bottom sheet with fixed settings, so callers supply only a dismiss
 * callback, an optional background colour and column content, which is stacked top-down at full
 * width.
 */
package com.raldania.ipsnap.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
fun DsSheet(
    onDismiss: () -> Unit,
    containerColor: Color = DsTheme.colors.bg,
    content: @Composable ColumnScope.() -> Unit,
) {

    ModalBottomSheet(
        onDismissRequest =  onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = containerColor,
        dragHandle = null,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = DsSpace.section)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Runs in ColumnScope, so caller items can use weight and align.
            content()
        }
    }

}
