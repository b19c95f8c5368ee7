/*
 * Sends one HTTP request with HttpURLConnection and returns the status, message and either the
 * body bytes or the error text as an ApiResult. The URL is checked and normalized first. Timeouts
 * and the method are then set. Inside a coroutine timeout, headers are set, any body is written
 * and the request is logged. The response is read afterwards and handed to HttpClient.logResponse.
 * A method value of 2 is treated as POST.
 */
package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.SdkLogger
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.withTimeout

internal class ByteArrayRequest(
    val url: String,
    val method: Int,
    val body: Any?
) {
    suspend fun execute(): ApiResult<ByteArray?> {
        val startTime = System.currentTimeMillis()
        if (HttpClient.isImproperlyEncoded(url)) {
            throw IllegalArgumentException(
                ErrorMessage.IMPROPERLY_ENCODED_URL.format(url)
            )
        }
        // A string that is not a valid URI is rebuilt from its URL parts, which quotes illegal characters
        val uri = try {
            URI(url)
        } catch (e: Throwable) {
            // If url is not even a valid URL, the exception thrown here is outside the try and
            // escapes execute.
            val parsedUrl = URL(url)
            URI(
                parsedUrl.protocol,
                parsedUrl.userInfo,
                parsedUrl.host,
                parsedUrl.port,
                parsedUrl.path,
                parsedUrl.query,
                parsedUrl.ref
            )
        }
        val connection = URL(uri.toString()).openConnection() as HttpURLConnection
        connection.apply {
            connectTimeout = Timeouts.connectTimeout
            readTimeout = Timeouts.readTimeout
            requestMethod = HttpMethods.nameOf(method)
            // Only method 2 enables a request body, and the same check picks the POST log branch
            // below.
            doOutput = method == 2
        }
        // Connect timeout milliseconds also bound this block, which covers only headers, body
        // writing and logging; reading the response below runs outside it.
        withTimeout(Timeouts.connectTimeout.toLong()) {
            val headers = mutableMapOf("User-Agent" to DeviceNetworkInfo.webViewUserAgent)
            // The body is sent as its toString form; a null body means no payload and no JSON or
            // Authorization headers.
            val content = body?.toString()
            val json = content?.toByteArray()
            if (json != null) {
                // Content-Length counts UTF-8 bytes, not characters; e.g. a 10-character body
                // containing one é gives 11.
                headers.putAll(
                    mapOf(
                        "Content-Length" to json.size.toString(),
                        "Content-Type" to "application/json",
                        "Authorization" to "Bearer ${HttpClient.apiKey}",
                        "Accept" to "*/*"
                    )
                )
            }
            // Headers must be set before the output stream opens, since writing commits the
            // request line and headers.
            headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (content != null) {
                connection.outputStream.bufferedWriter().use { writer ->
                    writer.write(content)
                    writer.flush()
                }
            }
            val requestUrl = connection.url.toString()
            if (method == 2) {
                SdkLogger.debug("BMAS:HTTP", "--> POST $requestUrl")
                headers.forEach { (key, value) ->
                    // Keep the bearer token out of the log
                    val shown = if (key == "Authorization") "Bearer ***" else value
                    SdkLogger.debug("BMAS:HTTP", "- $key: $shown")
                }
                content?.let {
                    SdkLogger.debug("BMAS:HTTP", it)
                    // json is non-null whenever content is, so the !! cannot fail here.
                    SdkLogger.debug("BMAS:HTTP", "--> END POST (${json!!.size}-byte body)")
                }
            } else {
                SdkLogger.debug("BMAS:HTTP", "--> GET $requestUrl")
            }
        }
        var bytes: ByteArray? = null
        var error: String? = null
        // When the server answers an error and sends an error stream, its text becomes error and
        // bytes stays null. Otherwise the body bytes are read and error stays null.
        if (connection.responseCode >= 400 && connection.errorStream != null) {
            error = connection.errorStream.bufferedReader().use { it.readText() }
        } else {
            bytes = connection.inputStream.use { it.readBytes() }
        }
        HttpClient.logResponse(connection, startTime, bytes, error)
        return ApiResult(connection.responseCode, connection.responseMessage, bytes, error)
    }
}
