/*
 * Holds notification preferences keyed by verb in a state flow and toggles push delivery
 * optimistically. load replaces the whole map only when the fetch succeeds and returns non-null
 * notifications. setPush writes the local map first, then sends a patch, and rolls that verb back
 * if the call throws.
 */
package com.raldania.ipsnap.feature.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.NotificationPrefItem
import com.raldania.ipsnap.generated.model.PreferencesPatch
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 推送总闸：本地 Map<verb,item> + PATCH 偏好设置 */
class NotificationSettingsViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {
    private val _prefs = MutableStateFlow<Map<String, NotificationPrefItem>>(emptyMap())
    val prefs = _prefs.asStateFlow()

    fun load() {
        viewModelScope.launch {
            runCatching { api.preferences() }.getOrNull()?.let { r ->
                r.notifications?.let { _prefs.value = it }
            }
        }
    }

    fun setPush(verb: String, on: Boolean) {
        val old = _prefs.value[verb]
        // Keeps the current inbox value so that only push changes locally.
        _prefs.update { it + (verb to NotificationPrefItem(push = on, inbox = old?.inbox)) }
        viewModelScope.launch {
            runCatching {
                api.patchPreferences(
                    PreferencesPatch(
                        mapOf(verb to NotificationPrefItem(push = on, inbox = null))
                    )
                )
            }.onFailure {
                // With no earlier entry the verb is removed. For example, a first toggle on an
                // unknown verb leaves the map without that verb.
                _prefs.update { m -> if (old == null) m - verb else m + (verb to old) }
            }
        }
    }
}
