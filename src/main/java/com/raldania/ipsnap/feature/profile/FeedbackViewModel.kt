/*
 * Sends user feedback through the API client with trimmed text and fixed version, build and OS
 * strings. Any exception becomes user-facing error text instead of propagating.
 */
package com.raldania.ipsnap.feature.profile

import android.os.Build
import androidx.lifecycle.ViewModel
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.data.ApiClient
import javax.inject.Inject

/** 问题反馈页的业务逻辑：提交由 ViewModel 持有，屏幕只管界面。 */
class FeedbackViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    /** 提交反馈；返回 null 表示成功，否则返回面向用户的错误文案。 */
    suspend fun submit(title: String, content: String): String? = try {
        // Only the OS string is read at runtime; the version and build values are literals.
        api.submitFeedback(
            title.trim(),
            content.trim(),
            "1.2.0",
            "6030",
            "Android ${Build.VERSION.RELEASE}",
        )
        null
    } catch (e: Exception) {
        ErrorText.of(e)
    }
}
