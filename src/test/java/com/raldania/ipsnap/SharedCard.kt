package com.raldania.ipsnap

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLegacyBitmap

/**
 * Taps the screen's 分享 action, then the card sheet's 分享 button: the app starts the "分享卡片" chooser, whose ACTION_SEND
 * carries the content uri of cacheDir/share/[title].png, and that file is a PNG.
 */
fun AndroidComposeTestRule<*, MainActivity>.sharesCardAsPng(title: String) {
    // FileProvider keeps its roots in a static cache, while Robolectric gives each test a new data dir in the same sandbox.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    onNodeWithContentDescription("分享").performClick()
    waitForIdle()
    ShadowDialog.getLatestDialog().window!!.decorView.drawOneFrame()
    onNodeWithText("分享").performClick()
    waitUntil(10_000) { shadowOf(activity).peekNextStartedActivity() != null }
    val chooser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER to "分享卡片", chooser.action to chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
    val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals(Intent.ACTION_SEND to "image/png", send.action to send.type)
    val file = File(activity.cacheDir, "share/$title.png")
    assertEquals(FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), file.readBytes().copyOf(4))
}

/** Robolectric's default graphics mode draws no window: one draw of this view stands for the device's frame. */
fun View.drawOneFrame() = draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))

/**
 * Robolectric's default Bitmap shadow, plus the colour-space overload with display metrics that Compose's vector icons
 * draw into (the default one returns null there, so no icon could be drawn).
 */
@Implements(Bitmap::class)
class ShadowVectorBitmap : ShadowLegacyBitmap() {
    companion object {
        @JvmStatic @Implementation
        fun createBitmap(display: DisplayMetrics?, width: Int, height: Int, config: Bitmap.Config, hasAlpha: Boolean, colorSpace: ColorSpace): Bitmap =
            Bitmap.createBitmap(width, height, config, hasAlpha, colorSpace)
    }
}
