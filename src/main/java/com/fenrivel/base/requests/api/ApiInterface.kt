/*
 * Declares the Retrofit endpoints the app calls for in-app purchase checks and logs, voice chat
 * tokens, mobile sign-up and device log upload. Most calls take the caller's Authorization header
 * value as given. Sign-up instead uses the cas-sig and csec headers. Each method returns an
 * unstarted Call that the caller must execute or enqueue. Replies are either raw ResponseBody or a
 * Gson-mapped model.
 */
package com.fenrivel.base.requests.api

import com.fenrivel.base.requests.login.MobileLoginRequest
import com.fenrivel.base.requests.login.MobileLoginResponse
import com.fenrivel.base.requests.vivox.VivoxTokenResponse
import com.fenrivel.base.store.ValidatePurchaseModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiInterface {
    /**
     * With encoded = true Retrofit does not percent-encode the map's keys or values, so callers
     * must pass them already encoded.
     */
    @GET("iap/google")
    fun initiatePurchase(@Header("Authorization") header: String, @QueryMap(encoded = true) body: Map<String, String>): Call<ResponseBody>

    @POST("iap/v2/google")
    fun validatePurchase(@Header("Authorization") header: String, @Body model: ValidatePurchaseModel): Call<ResponseBody>

    @POST("iap/log")
    fun logPurchase(@Header("Authorization") header: String, @QueryMap(encoded = true) body: Map<String, String>): Call<ResponseBody>

    @GET("chat/game/voice/authorize")
    fun generateVivoxToken(@Header("Authorization") header: String, @Query("action") action: String, @Query("channel") channel: String?, @Query("targetUserId") targetUserId: String?): Call<VivoxTokenResponse>

    @POST("auth/register/mobile")
    fun registerMobileUser(@Header("cas-sig") casSig: String, @Header("csec") csec: String, @Body request: MobileLoginRequest): Call<MobileLoginResponse>

    /**
     * The String body is handled by the scalars converter, which RetrofitClient registers before
     * Gson, so it is sent as plain text rather than as a JSON string.
     */
    @POST("users/device/logs")
    fun uploadConsole(
        @Header("Authorization") header: String,
        @Header("PushToken") pushToken: String,
        @Header("Date") date: String,
        @Header("Content-Type") contentType: String,
        @Body body: String
    ): Call<ResponseBody>
}
