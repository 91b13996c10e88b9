/*
 * Drives WXPayEntryActivity under Robolectric with intents shaped like WeChat's reply, then checks
 * what the activity leaves behind. fromWeChat builds the intent. deliver launches the activity and
 * returns the last result its relay holds, paired with whether the activity is finishing. The
 * tests compare those pairs for each error code. A launch with no extras checks that the activity
 * still closes.
 */
package com.raldania.ipsnap.feature.payment

import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.a.b as Checksum
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** WeChat starts WXPayEntryActivity with its pay result; the activity hands it to WeChatPayRelay and closes. */
@RunWith(AndroidJUnit4::class)
// The SDK's class files (version 51) carry no stack map frames; instrumenting them lets the JVM verify them.
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class WXPayEntryActivityTest {
    /** The intent WeChat sends back: the PayResp bundle plus the SDK's sender token and checksum. */
    private fun fromWeChat(errCode: Int): Intent {
        // toBundle writes the PayResp fields into the extras, so the error code each test varies
        // reaches the activity.
        val extras = Bundle().also { PayResp().apply { this.errCode = errCode; prepayId = "wx0001" }.toBundle(it) }
        // The content names this build's WeChat app id, so the response is addressed to the app
        // under test.
        val content = "weixin://sendresp?appid=${com.raldania.ipsnap.BuildConfig.WECHAT_APP_ID}"
        // The same sdk value is sent as the version extra and also passed to Checksum.a, so the
        // two must stay in step.
        val sdk = 0x27000D00
        return Intent(ApplicationProvider.getApplicationContext(), WXPayEntryActivity::class.java)
            .putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdk)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", Checksum.a(content, sdk, "com.tencent.mm"))
    }

    private fun deliver(errCode: Int): Pair<PaymentResult?, Boolean> {
        // setup() runs create, start and resume, so the activity has already handled the intent
        // when get() returns.
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java, fromWeChat(errCode)).setup().get()
        // replayCache keeps the flow's latest emission, so the result can be read without a
        // collector; an empty cache gives null.
        return activity.relay.results.replayCache.lastOrNull() to activity.isFinishing
    }

    @Test fun payResultReachesRelay() {
        // ERR_OK must become Success and ERR_USER_CANCEL must become Cancelled, and in both cases
        // the activity must be finishing.
        assertEquals(PaymentResult.Success to true, deliver(BaseResp.ErrCode.ERR_OK))
        assertEquals(PaymentResult.Cancelled to true, deliver(BaseResp.ErrCode.ERR_USER_CANCEL))
        // ERR_COMM is checked only by type, so whatever the Failed result carries is left free.
        val (failed, finishing) = deliver(BaseResp.ErrCode.ERR_COMM)
        assertTrue(failed is PaymentResult.Failed && finishing)
    }

    @Test fun closesWithoutAWeChatResponse() {
        val empty = Intent(ApplicationProvider.getApplicationContext(), WXPayEntryActivity::class.java)
        // An intent without any of WeChat's extras must still leave the activity finishing after
        // setup.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, empty).setup().get().isFinishing)
    }
}
