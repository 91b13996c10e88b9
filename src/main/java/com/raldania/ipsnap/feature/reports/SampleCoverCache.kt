package com.raldania.ipsnap.feature.reports

import android.content.Context
import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Process-scoped cache of the rendered cover of each report's bundled sample PDF: an in-memory
 * `kind -> Bitmap` map plus a [Mutex] with double-checked locking, so each sample is copied out of
 * the assets and rendered at most once per process even when callers race.
 */
internal object SampleCoverCache {

    private val cache = ConcurrentHashMap<ReportKind, Bitmap>()
    private val lock = Mutex()

    /**
     * Returns the sample's cover bitmap, or null if the asset can't be copied or rendered.
     * A null result is not cached, so a later call tries again.
     */
    suspend fun load(context: Context, kind: ReportKind): Bitmap? {
        // Lock-free fast path: a cached bitmap is returned without waiting on the mutex.
        cache[kind]?.let { return it }
        return lock.withLock {
            // Checked again under the lock, since another caller may have rendered this kind while
            // this one waited.
            cache[kind] ?: render(context, kind)?.also { cache[kind] = it }
        }
    }

    /**
     * Copies the asset to local storage, opens it through [PdfSource] and renders a band of its
     * first page at twice that page's width. Returns null if any step yields nothing.
     */
    private suspend fun render(context: Context, kind: ReportKind): Bitmap? {
        val assetName = "${kind.sampleAsset}.pdf"
        val local = when (val fetch = copyAssetPdf(context, assetName, assetName)) {
            is PdfFetch.Ok -> fetch.file
            else -> return null
        }
        val source = PdfSource.open(local) ?: return null
        return try {
            // Render at ~2x the page width so it stays crisp when scaled down.
            val (width, _) = source.pageSizes.firstOrNull() ?: return null
            // A first page 600 wide gives a 1200-pixel target.
            val targetWidthPx = width * 2
            source.renderCoverBand(targetWidthPx, COVER_BAND_TOP_FRACTION, COVER_BAND_HEIGHT_FRACTION)
        } finally {
            // Also runs when there is no first page and the function returns null from inside the
            // try.
            source.close()
        }
    }

    /** First band parameter passed to [PdfSource.renderCoverBand], as a fraction of the page. */
    private const val COVER_BAND_TOP_FRACTION = 0.32f

    /** Second band parameter passed to [PdfSource.renderCoverBand], as a fraction of the page. */
    private const val COVER_BAND_HEIGHT_FRACTION = 0.57f
}
