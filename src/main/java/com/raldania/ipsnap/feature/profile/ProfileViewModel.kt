/*
 * Backs the profile screen's account deletion and update check, exposing both through one State
 * flow that the UI observes. Each action returns early if its busy flag is already set, sets that
 * flag, then does its work in a viewModelScope coroutine and clears the flag when the work ends.
 * Errors and update results stay in State until the matching dismiss method clears them. The
 * haptics flag is read from AppPrefs on each access rather than held in State.
 */
package com.raldania.ipsnap.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.ApiClient
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val api: ApiClient,
    private val prefs: AppPrefs,
    private val session: Session,
) : ViewModel() {

    data class State(
        val deleting: Boolean = false,
        val deleteError: String? = null,
        val checkingUpdate: Boolean = false,
        val updateResult: UpdateResult? = null,
    )

    /** 检查更新结果。 */
    sealed interface UpdateResult {
        data object UpToDate : UpdateResult
        data class Available(val version: String, val downloadUrl: String?) : UpdateResult
        data class Failed(val message: String) : UpdateResult
    }

    /**
     * Every change goes through update with copy, so one action's fields never overwrite the
     * other's.
     */
    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    val hapticsEnabled: Boolean
        get() = prefs.hapticsEnabled

    fun dismissDeleteError() {
        _state.update { it.copy(deleteError = null) }
    }

    /**
     * 删号：服务端删除后本机登出；失败时把错误挂到 [State.deleteError]。
     * 取不到账号 id 时直接给出提示，不发请求。
     */
    fun deleteAccount() {
        if (_state.value.deleting) return
        // A blank id counts as missing, so no request is sent for it.
        val userId = session.state.value.snapshot?.userId?.takeIf { it.isNotBlank() }
        if (userId == null) {
            _state.update { it.copy(deleting = false, deleteError = "无法获取账号信息，请重新登录后再试") }
            return
        }
        _state.update { it.copy(deleting = true, deleteError = null) }
        viewModelScope.launch {
            try {
                api.deleteUser(userId)
                // signOut runs only after deleteUser returns without throwing, so a failed server
                // delete leaves the local session signed in.
                session.signOut()
            } catch (e: Throwable) {
                _state.update { it.copy(deleting = false, deleteError = ErrorText.of(e)) }
            } finally {
                // finally runs after catch as well, so deleting ends false whether the delete
                // succeeded or failed.
                _state.update { it.copy(deleting = false) }
            }
        }
    }

    fun dismissUpdateResult() {
        _state.update { it.copy(updateResult = null) }
    }

    /**
     * 检查更新：服务端最新 android 构建号大于 [currentBuild] 时给出 [UpdateResult.Available]，
     * 否则 [UpdateResult.UpToDate]；请求失败给出 [UpdateResult.Failed]。
     */
    fun checkUpdate(currentBuild: Int) {
        if (_state.value.checkingUpdate) return
        _state.update { it.copy(checkingUpdate = true) }
        viewModelScope.launch {
            runCatching { api.appVersions("android") }
                .onSuccess { v ->
                    val result = if (v.latestBuild > currentBuild) {
                        UpdateResult.Available(v.latestVersion, v.downloadUrl)
                    } else {
                        UpdateResult.UpToDate
                    }
                    _state.update { it.copy(checkingUpdate = false, updateResult = result) }
                }
                .onFailure {
                    _state.update { s ->
                        s.copy(checkingUpdate = false, updateResult = UpdateResult.Failed("暂时无法检查更新，请稍后再试"))
                    }
                }
        }
    }
}
