/*
 * Runs the report PDF preview state machine. load or retry launches one fetch job that downloads
 * the file, opens it as a PdfSource and publishes Rendering; the screen then calls
 * firstPageRendered to reach Ready. The open source is held only inside the current phase, so
 * closeSource reads the phase to release it before each fetch and when the ViewModel is cleared.
 */
package com.raldania.ipsnap.feature.reports

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * 报告 PDF 预览的加载状态机 —— 取文件（[fetchPdf]）→ 解析（[PdfSource.open]）→ 渲染。
 *
 * Composable 侧渲染单一 [phase]。
 */
@HiltViewModel
class PdfPreviewViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("authHttp") private val http: OkHttpClient,
) : ViewModel() {

    /**
     * Starts in Loading, so the screen shows progress before load is called.
     */
    private val _phase = MutableStateFlow<PdfPhase>(PdfPhase.Loading)
    /** 预览阶段流，供页面订阅渲染。 */
    val phase: StateFlow<PdfPhase> = _phase.asStateFlow()

    /**
     * Set before fetching, so a repeat load with the same URL returns early, even while still
     * loading or after a failure; retry reuses it.
     */
    private var loadedUrl: String? = null
    private var title: String = ""
    private var fetchJob: Job? = null

    /**
     * 加载指定地址的 PDF；同一地址重复进入不重复下载。
     *
     * @param url PDF 地址
     * @param title 报告标题，用于缓存文件命名
     */
    fun load(url: String, title: String) {
        if (loadedUrl == url) return
        loadedUrl = url
        this.title = title
        fetch(url)
    }

    /** 失败态重试：沿用上次的 URL 重新取文件。 */
    fun retry() {
        // Without a prior load there is nothing to retry.
        val url = loadedUrl ?: return
        fetch(url)
    }

    /** 首页渲染完成：Rendering → Ready。 */
    fun firstPageRendered() {
        val current = _phase.value
        // Any other phase is ignored, so a late callback after a new fetch has started cannot jump
        // past Loading.
        if (current is PdfPhase.Rendering) {
            _phase.value = PdfPhase.Ready(current.file, current.source)
        }
    }

    /**
     * 取文件 → 解析为 [PdfSource]。
     */
    private fun fetch(url: String) {
        // 取消仍在进行的上一次取件，避免旧结果覆盖当前阶段。
        fetchJob?.cancel()
        // 若已有打开的 source，先关闭释放，避免泄漏。
        closeSource()
        // closeSource must run before this line, because it finds the source only through the
        // current phase.
        _phase.value = PdfPhase.Loading
        fetchJob = viewModelScope.launch {
            when (val result = fetchPdf(context, http, url, pdfFileName(title))) {
                is PdfFetch.Fail -> {
                    Log.w(TAG, "报告预览取件失败：${result.diagnostic}")
                    _phase.value = PdfPhase.Failed
                }
                is PdfFetch.Ok -> {
                    val source = PdfSource.open(result.file)
                    // A file with zero pages is closed and treated as a parse failure.
                    if (source == null || source.pageCount == 0) {
                        source?.close()
                        Log.w(TAG, "报告预览解析失败：${result.file.name}")
                        _phase.value = PdfPhase.Failed
                    } else {
                        _phase.value = PdfPhase.Rendering(result.file, source)
                    }
                }
            }
        }
    }

    /** 关闭当前持有的 [PdfSource]。 */
    private fun closeSource() {
        when (val current = _phase.value) {
            is PdfPhase.Rendering -> current.source.close()
            is PdfPhase.Ready -> current.source.close()
            PdfPhase.Loading, PdfPhase.Failed -> Unit
        }
    }

    override fun onCleared() {
        closeSource()
        super.onCleared()
    }

    private companion object {
        const val TAG = "PdfPreview"
    }
}

/** 生成缓存文件名：`<标题>.pdf`，避免重复 `.pdf` 后缀。 */
fun pdfFileName(title: String): String =
    if (title.endsWith(".pdf")) title else "$title.pdf"
