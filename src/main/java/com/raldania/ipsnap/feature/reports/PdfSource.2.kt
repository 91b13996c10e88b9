package com.raldania.ipsnap.feature.reports

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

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
        // Asset URLs skip HTTP; the rest of the path is the name under assets/.
        copyAssetPdf(context, url.removePrefix(ANDROID_ASSET_URL_PREFIX), fileName)
    } else {
        withContext(Dispatchers.IO) {
            // The same fileName reuses one cache file, which FileOutputStream truncates and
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
                // A zero-length download is reported as Fail, not Ok.
                if (out.length() == 0L) PdfFetch.Fail("PDF 为空文件 @ $url") else PdfFetch.Ok(out)
            } catch (e: Exception) {
                // Network and write errors come back as Fail instead of being thrown.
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
            if (out.length() == 0L) PdfFetch.Fail("PDF 为空文件 @ $assetName") else PdfFetch.Ok(out)
        } catch (e: Exception) {
            Log.e("PdfSource", "样例 PDF $assetName 不在 assets/ 里", e)
            PdfFetch.Fail("assets 缺 $assetName：${e.message}")
        }
    }

/** 路径分隔符换成 `_`，名字为空时用默认文件名。 */
private fun cacheFile(context: Context, fileName: String): File {
    val dir = File(context.cacheDir, "reports").apply { mkdirs() }
    // For example, "a/b:c.pdf" becomes "a_b_c.pdf", and a blank name falls back to the default.
    val safe = fileName.replace(Regex("[/\\\\:]"), "_").ifBlank { "报告.pdf" }
    return File(dir, safe)
}
