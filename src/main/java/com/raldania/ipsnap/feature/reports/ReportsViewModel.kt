/*
 * Holds the reports screen state in one StateFlow and changes it only through update with copy.
 * load fetches the report list through the API client. openReport fetches a signed download URL
 * for a single report and places it in downloadUrl; the UI opens it and then calls
 * consumeDownloadUrl. Failures are turned into text by ErrorText and kept in two fields, errorText
 * for the list and urlError for downloads, so either can be shown or dismissed alone.
 */
package com.raldania.ipsnap.feature.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.Report
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReportsViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    /**
     * Immutable snapshot of the screen, replaced as a whole on each change.
     */
    data class State(
        val items: List<Report> = emptyList(),
        val loading: Boolean = false,
        val loaded: Boolean = false,
        val errorText: String? = null,
        val urlError: String? = null,
        val fetchingId: String? = null,
        /** 非空时通知 UI 打开下载链接（消费后置空） */
        val downloadUrl: String? = null,
    ) {
        /**
         * Computed again on every access, not cached; reports whose type is neither "patent" nor
         * "entity" stay in items but appear in neither list.
         */
        val patentReports: List<Report> get() = items.filter { it.type == "patent" }
        val entityReports: List<Report> get() = items.filter { it.type == "entity" }
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    fun load() {
        // Clearing errorText here keeps an old error from showing while a retry runs; loaded keeps
        // its previous value.
        _state.update { it.copy(loading = true, errorText = null) }
        viewModelScope.launch {
            runCatching { api.reports() }
                .onSuccess { resp ->
                    _state.update {
                        // loaded becomes true on both success and failure, which tells "not
                        // fetched yet" apart from "fetched and empty".
                        it.copy(loading = false, loaded = true, items = resp.items, errorText = null)
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(loading = false, loaded = true, errorText = ErrorText.of(e)) }
                }
        }
    }

    /** 下载报告：获取签名 URL 后写入 downloadUrl，由 UI 打开（同一时间只处理一个） */
    fun openReport(id: String) {
        // One fetch at a time: if "a" is still fetching, a call to openReport("b") returns and is
        // dropped.
        if (_state.value.fetchingId != null) return
        _state.update { it.copy(fetchingId = id, urlError = null) }
        viewModelScope.launch {
            runCatching { api.reportDownloadUrl(id) }
                .onSuccess { resp ->
                    _state.update { it.copy(fetchingId = null, downloadUrl = resp.signedUrl) }
                }
                .onFailure { e ->
                    _state.update { it.copy(fetchingId = null, urlError = ErrorText.of(e)) }
                }
        }
    }

    /**
     * The URL stays in state until this is called, so a new collector would get the same URL
     * again.
     */
    fun consumeDownloadUrl() = _state.update { it.copy(downloadUrl = null) }
    fun dismissUrlError() = _state.update { it.copy(urlError = null) }
}
