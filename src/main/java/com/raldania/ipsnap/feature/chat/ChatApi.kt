/*
 * Sends chat requests to one server endpoint, each authenticated with a bearer token fetched per
 * call. clear posts a session reset and throws ApiError on a non-success status. send posts a
 * message and returns a flow that reads the reply line by line and passes each line to
 * ChatSSEParser. It emits every event the parser returns. Blocking network calls run on the IO
 * dispatcher.
 */
package com.raldania.ipsnap.feature.chat

import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.data.GoTrueAuth
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

@Singleton
class ChatApi @Inject constructor(
    private val auth: GoTrueAuth,
    @Named("appHttp") private val http: OkHttpClient,
) {
    private val endpoint = com.raldania.ipsnap.core.ServerSetting.url("https://api.app.example/functions/v1/app-api/chat")
    /**
     * Built on first use from the shared client, keeping its other settings but allowing up to 60
     * seconds between reads so a slow stream is not cut off.
     */
    private val sseHttp by lazy {
        http.newBuilder().readTimeout(60, TimeUnit.SECONDS).build()
    }

    suspend fun clear(sessionId: String) = withContext(Dispatchers.IO) {
        val token = auth.currentToken()
        val body = JSONObject().put("session_id", sessionId).put("action", "clear").toString()
            .toRequestBody("application/json".toMediaType())
        val req = Request.Builder()
            .url(endpoint)
            .post(body)
            .header("Authorization", "Bearer $token")
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw ApiError.from(resp.code, resp.body?.string())
        }
    }

    /**
     * Cold flow: nothing is sent until collection, and each collection issues a new request with a
     * freshly fetched token.
     */
    internal fun send(content: String, sessionId: String): Flow<ChatSSEEvent> = flow {
        val token = auth.currentToken()
        val body = JSONObject()
            .put("session_id", sessionId)
            .put("content", content)
            .put("action", "send")
            .toString()
            .toRequestBody("application/json".toMediaType())
        val req = Request.Builder()
            .url(endpoint)
            .post(body)
            .header("Authorization", "Bearer $token")
            .header("Accept", "text/event-stream")
            .build()
        sseHttp.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw ApiError.from(resp.code, resp.body?.string())
            // A success response without a body ends the flow with no events.
            val source = resp.body?.source() ?: return@use
            val parser = ChatSSEParser()
            while (true) {
                val line = source.readUtf8Line() ?: break
                val ev = parser.push(line)
                if (ev != null) {
                    emit(ev)
                    // The stream ends on Done; an Error event fails the flow.
                    if (ev is ChatSSEEvent.Done) return@use
                    // The Error event reaches the collector before this exception ends collection
                    // with status 500.
                    if (ev is ChatSSEEvent.Error) {
                        throw ApiError("ai_stream_error", ev.message, 500)
                    }
                }
            }
            // When the stream ends without Done, finish gives the parser one last chance to return
            // an event.
            parser.finish()?.let { emit(it) }
        }
    }.flowOn(Dispatchers.IO)
}
