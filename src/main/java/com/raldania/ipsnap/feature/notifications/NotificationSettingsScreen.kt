/*
 * Lets the user turn push delivery on or off for each event verb. Groups are built from
 * IntelVerbCatalog's categories in entry order plus a final system group. Each group renders as
 * one lazy item holding a titled card of VerbRow switches. Switch state comes from the view
 * model's prefs map, and each toggle goes back through setPush; load() is called once when the
 * screen first composes. VerbRow looks up each verb's spec and, when the catalog has none, falls
 * back to neutral ink, the notifications icon and the raw verb.
 */
package com.raldania.ipsnap.feature.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.IntelVerbCatalog
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 推送设置：按事件类型（[IntelVerbCatalog] 的 verb）逐项开关推送。
 *
 * - 分组：各情报分类（权属/存亡/法律/新增/领域）+ 系统通知
 * - 开关状态读 [NotificationSettingsViewModel.prefs]；服务端未给出的 verb 视为开启
 * - 切换 → [NotificationSettingsViewModel.setPush]（乐观更新 + PATCH）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationSettingsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: NotificationSettingsViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // All rows read from this one map, so each emission recomposes every visible row.
    val prefs by viewModel.prefs.collectAsStateWithLifecycle()

    // 首次进入拉偏好
    LaunchedEffect(Unit) { viewModel.load() }

    // 分类分组在前，系统类（无分类）收在最后
    val groups = IntelVerbCatalog.Category.entries.map { it.title to IntelVerbCatalog.verbs(it) } +
        ("系统通知" to IntelVerbCatalog.systemVerbs)

    // Scaffold padding goes on the LazyColumn before fillMaxSize, so items start below the top
    // bar.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("推送设置", style = MaterialTheme.typography.titleMedium) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = colors.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        containerColor = colors.bg,
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentPadding = PaddingValues(horizontal = DsSpace.margin, vertical = DsSpace.row),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            // The explanatory line is its own unkeyed lazy item, so it scrolls away with the list.
            item {
                Text(
                    text = "关闭后该类事件不再推送，消息中心仍可查看。",
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.ink2,
                )
            }
            // Group titles serve as lazy keys, so they must stay distinct: a duplicate key makes
            // LazyColumn throw.
            groups.forEach { (title, verbs) ->
                item(key = title) {
                    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.row)) {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.labelLarge,
                            color = colors.ink3,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // The card clips before painting its surface, so the rows' fill and ripple
                        // stay inside the rounded corners.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(DsRadius.card))
                                .background(colors.sur),
                        ) {
                            // Worked case: if prefs has no entry for "x", its row shows on, and
                            // tapping it calls setPush("x", false).
                            verbs.forEach { verb ->
                                VerbRow(
                                    verb = verb,
                                    checked = prefs[verb]?.push ?: true,
                                    onCheckedChange = { viewModel.setPush(verb, it) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 单个 verb：类型色图标 + 全称 + 推送开关。 */
@Composable
private fun VerbRow(verb: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val colors = DsTheme.colors
    // spec is null for a verb the catalog does not know; every use below has a fallback.
    val spec = IntelVerbCatalog.spec(verb)
    // The tint is a function of the theme colours, resolved here against the current palette.
    val tint = spec?.tint?.invoke(colors) ?: colors.ink3
    Row(
        // 整行可点：开关本身不再单独接收点击
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        // The icon tile uses the tint at 14% alpha as its background and the full tint for the
        // glyph.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(DsRadius.card))
                .background(tint.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(spec?.icon ?: R.drawable.ic_notifications),
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(18.dp),
            )
        }
        // weight(1f) lets the name take the remaining width, which pins the switch to the row's
        // end.
        Text(
            text = spec?.fullName ?: verb,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            color = colors.ink,
        )
        // With a null callback the Switch only displays state, leaving clicks and the switch role
        // to the row's toggleable.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedTrackColor = colors.ph),
        )
    }
}
