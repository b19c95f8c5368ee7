/*
 * Downloads an image for a TouchableImageView and reports timeouts or missing data through the
 * view's errorListener. Otherwise it decodes the bytes and sets the bitmap on the main thread.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class ImageDownloadJob(
    private val timeoutMs: Long,
    private val imageTarget: TouchableImageView,
    private val imageUrl: String
) {

    suspend fun download() {
        // withTimeoutOrNull returns null once timeoutMs elapses, which keeps a timeout apart from
        // a finished request that carried no data.
        val response: ApiResult<ByteArray?>? = withTimeoutOrNull(timeoutMs) {
            HttpClient.makeRequestWithTimeout(imageUrl, 1, null)
        }
        if (response == null) {
            imageTarget.errorListener(ErrorMessage.IMAGE_DOWNLOADING_TIMED_OUT.format(timeoutMs)); return
        }
        val bytes = response.data
        if (bytes == null) {
            imageTarget.errorListener(ErrorMessage.COULD_NOT_DOWNLOAD_IMAGE.format(response.code, response.message)); return
        }
        // Decode the raw bytes and show the bitmap on the main thread
        withContext(Dispatchers.Main) {
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            imageTarget.setImageBitmap(bitmap)
        }
    }
}
