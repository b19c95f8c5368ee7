/*
 * Runs HTTP requests under a coroutine timeout and adapts the results in layers.
 * makeRequestWithTimeout runs a ByteArrayRequest, makeRequest decodes its bytes as UTF-8 text, and
 * makePostRequest maps that text to a typed value. Failures come back as an ApiResult with code -1
 * instead of as exceptions, unless the calling coroutine itself was cancelled. logResponse and
 * isImproperlyEncoded are standalone logging helpers.
 */
package com.eltetor.mobileadssdk.internal

import android.util.Log
import com.eltetor.mobileadssdk.common.SdkLogger
import java.net.HttpURLConnection
import java.net.URLDecoder
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

/**
 * Http client.
 */
internal object HttpClient {

    internal var apiKey: String? = null

    /**
     * A mapper that throws is swallowed: a 200 response with an unparsable body returns code 200
     * and its message, but null data.
     */
    suspend fun <T1, T2> makePostRequest(url: String, body: T1, mapper: (String) -> T2): ApiResult<T2?> {
        // 2 is the POST method
        val result = makeRequest(url, 2, body)
        var data: T2? = null
        result.data?.let { data = runCatching { mapper(it) }.getOrNull() }
        return ApiResult(result.code, result.message, data, result.error)
    }

    suspend fun makeRequest(url: String, method: Int, body: Any?): ApiResult<String?> {
        val result = makeRequestWithTimeout(url, method, body)
        return ApiResult(result.code, result.message, result.data?.let { String(it, Charsets.UTF_8) }, result.error)
    }

    fun logResponse(connection: HttpURLConnection, startTime: Long, bodyBytes: ByteArray?, bodyStr: String?) {
        val duration = System.currentTimeMillis() - startTime
        SdkLogger.debug("BMAS:HTTP", "<-- " + connection.responseCode + " " + connection.responseMessage + " " + connection.url + " (" + duration + "ms)")

        for ((key, values) in connection.headerFields) {
            SdkLogger.verbose("BMAS:HTTP", "- $key: ${values.joinToString(";")}")
        }

        val body = bodyBytes?.toString(Charsets.UTF_8) ?: bodyStr ?: ""
        if (body.isNotEmpty() && SdkLogger.minLevel == Log.VERBOSE) SdkLogger.verbose("BMAS:HTTP", "$body")

        // The closing line is written only at verbose level and only when there are headers or a
        // body. Its size comes from the raw bytes if present, otherwise from the string re-encoded
        // with the default charset.
        if (SdkLogger.minLevel == Log.VERBOSE && (connection.headerFields.isNotEmpty() || (body.isNotEmpty()))) {
            val bodySize = bodyBytes?.size ?: bodyStr?.toByteArray()?.size
            SdkLogger.debug("BMAS:HTTP", "<-- END HTTP " + (bodySize?.let { "($bodySize-byte body)" } ?: ""))
        }
    }

    /**
     * Returns true only when URLDecoder throws, e.g. for a malformed escape such as "%zz"; the URL
     * is logged in that case.
     */
    fun isImproperlyEncoded(url: String): Boolean {
        val decoded = runCatching { URLDecoder.decode(url, "UTF-8") }
        val cond = decoded.isFailure
        if (cond) {
            SdkLogger.debug("BMAS", ErrorMessage.IMPROPERLY_ENCODED_URL.format(url))
        }
        return cond
    }

    suspend fun makeRequestWithTimeout(
        url: String,
        method: Int,
        body: Any?
    ): ApiResult<ByteArray?> =
        try {
            // Timeouts.writeTimeout bounds the whole request here, in milliseconds. On expiry,
            // withTimeout throws TimeoutCancellationException, which the catch below turns into
            // code -1 because the caller is still active.
            withTimeout(Timeouts.writeTimeout.toLong()) {
                ByteArrayRequest(url, method, body).execute()
            }
        } catch (e: Exception) {
            // A cancelled caller, e.g. by its own timeout, gets the cancellation. Otherwise a code
            // of -1 means no HTTP response was obtained. The message is empty when the exception
            // has none.
            currentCoroutineContext().ensureActive()
            ApiResult(-1, e.message ?: "", null, null)
        }

}
