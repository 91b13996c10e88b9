/*
 * Opens a local PDF with Android's PdfRenderer, measures every page once at open time, then
 * renders whole pages or a horizontal band of the first page into white-backed bitmaps on the IO
 * dispatcher. One mutex serialises every render and the close, so only one page is open at a time,
 * and close waits for any render in flight. Once closed, the render calls return null. The
 * top-level functions copy a PDF into a reports folder under cacheDir, either from a bundled asset
 * or over HTTP, and report PdfFetch.Ok with that file or PdfFetch.Fail with a message; that file
 * is what open takes.
 */
package com.raldania.ipsnap.feature.reports

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 报告 PDF 渲染器（轻量封装：按页渲染成位图）。
 *
 * PdfRenderer 要求用完即关，本类实现 [Closeable]。
 * 同一时刻同一份底层 Renderer 只允许打开一页——[lock] + 互斥保护并发渲染。
 */
class PdfSource private constructor(
    private val descriptor: ParcelFileDescriptor,
    private val renderer: PdfRenderer,
    /** 各页「宽×高」（PDF 点，1/72 英寸）。 */
    val pageSizes: List<Pair<Int, Int>>,
) : Closeable {

    val pageCount: Int get() = pageSizes.size

    /**
     * Written by close outside the lock and read by renders inside it, so the flag is volatile.
     */
    @Volatile
    private var closed = false
    private val lock = Mutex()

    /** 把第 [index] 页按 [widthPx] 宽渲成位图（高度按页比例算）；失败返回 null。 */
    suspend fun renderPage(index: Int, widthPx: Int): Bitmap? = withContext(Dispatchers.IO) {
        if (widthPx <= 0) return@withContext null
        lock.withLock {
            // Checked inside the lock, so a render that was queued behind close sees the flag and
            // returns null instead of touching a closed renderer.
            if (closed || index !in 0 until pageCount) return@withLock null
            val (w, h) = pageSizes[index]
            // The product is computed in Long before dividing to keep it from overflowing Int. For
            // example, width 1080 on a 612×792 page gives 1080·792/612 = 1397 px.
            val heightPx = (widthPx.toLong() * h / w).toInt().coerceAtLeast(1)
            try {
                renderer.openPage(index).use { page ->
                    val bmp = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
                    // Without this fill, transparent areas of the page would render as a black
                    // background.
                    bmp.eraseColor(Color.WHITE) // PDF 透明区填白，避免黑底
                    page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    bmp
                }
            } catch (e: Exception) {
                Log.w(TAG, "第 ${index + 1} 页渲染失败", e)
                null
            }
        }
    }

    /**
     * 把第一页的横带 [top,bottom]（页高比例 0..1）按 [widthPx] 宽铺满渲成位图，用作封面背景。失败返回 null。
     */
    suspend fun renderCoverBand(widthPx: Int, top: Float, bottom: Float): Bitmap? = withContext(Dispatchers.IO) {
        if (widthPx <= 0 || pageCount == 0) return@withContext null
        lock.withLock {
            if (closed) return@withLock null
            val (pw, ph) = pageSizes[0]
            // s maps PDF points to pixels, and btmPx is the band's pixel height. For example, with
            // a 612×792 page, widthPx 1224 (s = 2), top 0.1 and bottom 0.4, the height is
            // 792·0.3·2 = 475 px.
            val s = widthPx.toFloat() / pw
            val btmPx = (ph * (bottom - top) * s).toInt().coerceAtLeast(1)
            try {
                renderer.openPage(0).use { page ->
                    val bmp = Bitmap.createBitmap(widthPx, btmPx, Bitmap.Config.ARGB_8888)
                    bmp.eraseColor(Color.WHITE)
                    val m = Matrix().apply {
                        setScale(s, s)                              // 按页宽等比缩放
                        // With the same numbers the shift is −158.4 px, so the page row at 10% of
                        // its height lands at bitmap y = 0. Content below the band falls outside
                        // the bitmap.
                        postTranslate(0f, -ph * top * s)            // 把第一页的 [top,bottom] 带平移进视口
                    }
                    page.render(bmp, null, m, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    bmp
                }
            } catch (e: Exception) {
                Log.w(TAG, "封面取景带渲染失败", e)
                null
            }
        }
    }

    override fun close() {
        // The flag is set before waiting on the lock, so renders already queued give up.
        // runBlocking blocks the calling thread until the current render has released its page.
        closed = true
        // The lock waits for any page being rendered to be closed first.
        // runCatching lets the descriptor still close if the renderer's close throws.
        runBlocking {
            lock.withLock {
                runCatching { renderer.close() }
                runCatching { descriptor.close() }
            }
        }
    }

    companion object {
        private const val TAG = "PdfSource"

        /** 打开本地 PDF 文件；打不开或非法/损坏 PDF 返回 null。 */
        suspend fun open(file: File): PdfSource? = withContext(Dispatchers.IO) {
            // Each failure step releases whatever was already opened, renderer before descriptor,
            // and returns null.
            val pfd = try {
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            } catch (e: Exception) {
                Log.w(TAG, "打不开文件：${file.name}", e)
                return@withContext null
            }
            val renderer = try {
                PdfRenderer(pfd)
            } catch (e: Exception) {
                Log.w(TAG, "不是可解析的 PDF：${file.name}", e)
                runCatching { pfd.close() }
                return@withContext null
            }
            // Every page is opened once just to read its size. If any page fails, the whole source
            // is discarded rather than kept with a partial size list.
            val sizes = buildList {
                try {
                    for (i in 0 until renderer.pageCount) {
                        renderer.openPage(i).use { add(it.width to it.height) }
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "量页失败：${file.name}", e)
                    runCatching { renderer.close() }
                    runCatching { pfd.close() }
                    return@withContext null
                }
            }
            PdfSource(pfd, renderer, sizes)
        }
    }
}

/**
 * 报告 PDF 的来源：远程 `fileUrl`，或 assets 样例 PDF 的 `file:///android_asset/...` 地址。
 * 两者都拷贝到 cacheDir 下的 `reports/` 目录。
 */
const val ANDROID_ASSET_URL_PREFIX = "file:///android_asset/"

/** 把一份 PDF（远程 `fileUrl` / 本地 `assets`）拉到 cacheDir。 */
suspend fun fetchPdf(
    context: Context,
    http: OkHttpClient,
    url: String,
    fileName: String,
): PdfFetch =
    if (url.startsWith(ANDROID_ASSET_URL_PREFIX)) {
        copyAssetPdf(context, url.removePrefix(ANDROID_ASSET_URL_PREFIX), fileName)
    } else {
        withContext(Dispatchers.IO) {
            // The same fileName always maps to the same cache file, which each download
            // overwrites.
            val out = cacheFile(context, fileName)
            try {
                http.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                    if (resp.code != 200) return@withContext PdfFetch.Fail("HTTP ${resp.code} @ $url")
                    val body = resp.body ?: return@withContext PdfFetch.Fail("响应无 body @ $url")
                    body.byteStream().use { input ->
                        FileOutputStream(out).use { sink -> input.copyTo(sink) }
                    }
                }
                // A zero-length result is reported as Fail, so the file is never handed on to
                // open.
                if (out.length() == 0L) PdfFetch.Fail("PDF 为空文件 @ $url") else PdfFetch.Ok(out)
            } catch (e: Exception) {
                PdfFetch.Fail("下载 PDF 失败：${e.javaClass.simpleName} ${e.message}")
            }
        }
    }

/** 把 `assets/` 下的样例 PDF 拷到 cacheDir。 */
suspend fun copyAssetPdf(context: Context, assetName: String, fileName: String): PdfFetch =
    withContext(Dispatchers.IO) {
        val out = cacheFile(context, fileName)
        try {
            context.assets.open(assetName).use { input ->
                FileOutputStream(out).use { sink -> input.copyTo(sink) }
            }
            // Any exception while opening or copying the asset, not only a missing asset, is
            // logged and turned into Fail.
            if (out.length() == 0L) PdfFetch.Fail("PDF 为空文件 @ $assetName") else PdfFetch.Ok(out)
        } catch (e: Exception) {
            Log.e("PdfSource", "样例 PDF $assetName 不在 assets/ 里", e)
            PdfFetch.Fail("assets 缺 $assetName：${e.message}")
        }
    }

/** 路径分隔符换成 `_`，名字为空时用默认文件名。 */
private fun cacheFile(context: Context, fileName: String): File {
    val dir = File(context.cacheDir, "reports").apply { mkdirs() }
    // Slashes, backslashes and colons become underscores, so "a/b:c.pdf" becomes "a_b_c.pdf". A
    // blank name falls back to the default name.
    val safe = fileName.replace(Regex("[/\\\\:]"), "_").ifBlank { "报告.pdf" }
    return File(dir, safe)
}
