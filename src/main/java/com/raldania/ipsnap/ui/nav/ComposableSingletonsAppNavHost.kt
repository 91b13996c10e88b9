/*
 * Keeps two fixed composable lambdas in shared fields so callers reuse one instance each. One
 * reserves empty space the size of a tab icon, and the other draws the AI tab icon.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSize

internal object ComposableSingletonsAppNavHost {
    // Placeholder with the size of a tab icon
    @JvmField
    val lambda736542961: @Composable () -> Unit = @Composable {
        Spacer(Modifier.size(DsSize.tabIcon))
    }

    /**
     * Draws the ic_tab_ai drawable at DsSize.aiTabIcon instead of DsSize.tabIcon, with a fixed
     * content description for accessibility.
     */
    @JvmField
    val lambda1080935376: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(id = R.drawable.ic_tab_ai),
            contentDescription = "\u77E5\u5C0F\u4FE1",
            modifier = Modifier.size(DsSize.aiTabIcon),
        )
    }
}
