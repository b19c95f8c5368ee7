/*
 * Uploads dated log files to the server. uploadDates parses a JSON array of date strings.
 * uploadLogs then reads each matching log-<date>.txt through readDatedLog and enqueues one
 * asynchronous upload per date, with UploadCallback handling each result.
 */
package app.logging

import android.content.Context
import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.base.user.UserSessionManager
import com.fenrivel.utils.helpers.AppConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConsoleLogUploader(private val context: Context) {
    private val tag: String = "ConsoleLogUtil"

    private fun uploadLogs(dates: Array<String>) {
        for (date in dates) {
            val apiService = RetrofitClient.apiInterface

            val token = UserSessionManager.token
            // A missing Firebase token is sent as an empty string.
            val pushToken = AppConfig.getFirebaseToken() ?: ""

            // readText throws if the dated file is missing, which stops the loop; uploads already
            // enqueued still run.
            val log = context.readDatedLog(date)
            val call = apiService.uploadConsole(token, pushToken, date, "application/octet-stream", log)

            call.enqueue(UploadCallback())
        }
    }

    fun uploadDates(dates: Any) {
        try {
            // 解析传入的 Json 字符串
            val jsonArray = JSONArray(dates.toString())
            val logDates = Array(jsonArray.length()) { "" }

            // 遍历并存储文件路径
            for (i in logDates.indices) {
                logDates[i] = jsonArray.getString(i)
            }

            // Reached only after the whole array has parsed, so a JSON error means no upload at
            // all; the exception is only printed.
            uploadLogs(logDates)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    internal class UploadCallback : Callback<ResponseBody?> {
        override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
            this.debugLog("LOG RESPONSE CODE: " + response.code())
            if (response.body() != null) {
                this.debugLog("LOG RESPONSE RESULT: " + response.body()!!.toString())
            }
        }

        override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
            this.debugLog("LOG PURCHASE FAILED: " + t.message)
            // Only failures reach Crashlytics; both callbacks otherwise just call debugLog.
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }
}
